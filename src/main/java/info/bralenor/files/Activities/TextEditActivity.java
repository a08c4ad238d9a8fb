/*
 * Opens the text file whose path arrives as the "url" extra and shows it in a monospaced editor
 * that scrolls sideways. The menu writes the file back, toggles fullscreen, opens a markdown or
 * syntax preview of the file at the same path, or closes the editor. A successful save clears the
 * modified flag, and when that flag is set, the back button first asks the user to confirm before
 * the editor leaves.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import info.bralenor.files.R;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TextEditActivity extends AppCompatActivity {
    private EditText editor = null;
    private String filePath = null;
    private boolean fullscreen = false;
    /**
     * Reset by saveFile after a write and read by onBackPressed; it is not private, so other
     * classes in this package can also change it.
     */
    boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texteditor);
        editor = (EditText) findViewById(R.id.textEditor);
        editor.setTypeface(Typeface.MONOSPACE);
        editor.setTextSize(14);
        // Long lines scroll sideways instead of wrapping, which keeps code and column layouts
        // intact.
        editor.setHorizontallyScrolling(true);
        editor.setPadding(15, 15, 15, 15);
        editor.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        editor.setHorizontalFadingEdgeEnabled(false);
        editor.setVerticalFadingEdgeEnabled(false);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("url");
        }


        // The title shows only the file name part of the path.
        setTitle(StringUtil.getFileNameFromPath(filePath));


        // The whole file is read into memory in one call before it is shown.
        String content = BitmapUtils.readTextFile(filePath);
        editor.setText(content);

        // The watcher is attached after setText, so loading the initial content is not itself
        // reported as an edit.
        editor.addTextChangedListener(new TextEditWatcher(this));
    }

    @Override
    public void onBackPressed() {

        // With the flag set, back only opens a confirmation, and the dialog's exit and cancel
        // listeners decide whether the activity leaves.
        if (modified == true) {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    this, R.style.AlertDialogStyle).create();

            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.title_confirmation));

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.msg_sure_exit_with_changes));

            // Setting Icon to Dialog
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

            // Setting OK Button
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_exit), new TextEditFinishListener(this));

            // Setting Cancel Button
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new TextEditDismissListener(this));

            // Showing Alert Message
            alertDialog.show();
        } else {
            // Without changes, back is handled normally and the activity finishes.
            super.onBackPressed();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.textedit_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every listed item counts as handled; only unknown ids fall to false.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.mnuSaveText:
                saveFile();
                break;
            case R.id.mnuFullscreen:
                toggleFullscreen();
                break;
            case R.id.mnuPreview:
                // The preview mode follows the file's own type, with markdown rendered as markdown
                // and every other file shown with syntax display; only the path is passed, not the
                // editor's text.
                FSItem fsItem = new FSItem(filePath);
                Intent viewer = new Intent(this, GenericViewActivity.class);
                if (fsItem.isMarkdownFile()) {
                    viewer.putExtra("markdown", true);
                } else {
                    viewer.putExtra("syntax", true);
                }

                viewer.putExtra("url", filePath);
                startActivity(viewer);
                break;
            // The up button finishes directly, without the unsaved-changes check that
            // onBackPressed performs.
            case android.R.id.home:
                this.finish();
                break;
            default:
                handled = false;
        }

        return handled;
    }


    private void toggleFullscreen() {
        if (fullscreen == true) {
            // Passing value 0 with the fullscreen mask clears just that flag and leaves other
            // window flags as they are.
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = false;
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
    }

    private void saveFile() {
        try {
            OutputStream fOut;
            fOut = new FileOutputStream(filePath);

            // getBytes without an argument encodes with the platform default charset.
            byte[] contentInBytes = editor.getText().toString().getBytes();

            // Opening a FileOutputStream on the path truncates the file, so the whole text is
            // rewritten rather than patched.
            fOut.write(contentInBytes, 0, contentInBytes.length);
            fOut.flush();
            fOut.close();
            Toast toast = Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 20);
            toast.show();
            // Cleared only after the write, flush and close all succeed; on an exception the flag
            // stays set and no toast appears.
            modified = false;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
