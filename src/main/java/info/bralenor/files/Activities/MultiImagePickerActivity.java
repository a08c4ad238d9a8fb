/*
 * Lets the user choose several images from the MediaStore, first by picking an album and then by
 * marking images in a grid. A ViewFlipper holds two pages: child 0 is the album list, rebuilt by
 * loadAlbums on every resume, and child 1 is the image grid filled by loadAlbum. imagePaths,
 * imageIds and imageCount hold the rows of the album on screen for MultiPickAdapter, while
 * selectedItems collects chosen paths across albums. returnSelection sends those paths back under
 * "fileList" with RESULT_OK and finishes.
 */
package info.bralenor.files.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiImagePickerActivity extends AppCompatActivity {

    /**
     * Paths of the displayed album in MediaStore _ID order, matching imageIds index by index.
     */
    ArrayList imagePaths;

    int imageCount;

    int[] imageIds;

    /**
     * Keyed by path (select-all stores each path as both key and value); it is never cleared when
     * switching albums or going back, so selections from several albums add up until
     * returnSelection.
     */
    HashMap selectedItems = null;

    private GridView imageGrid = null;

    private MultiPickAdapter imageAdapter;

    ListView albumList = null;

    ViewFlipper viewFlipper = null;

    private int currentBucket = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_picker);
        selectedItems = new HashMap();
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        albumList = (ListView) findViewById(R.id.listView);
        Button b = (Button) findViewById(R.id.button_selectDone);
        b.setOnClickListener(new MultiPickConfirmListener(MultiImagePickerActivity.this));
        albumList.setOnItemClickListener(new MultiPickItemClickListener(MultiImagePickerActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.activityPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
        // Runs on every resume, so coming back to the activity always shows the album list again.
        loadAlbums();
    }

    @Override
    public void onBackPressed() {
        // On the grid page, Back returns to the album list and empties imagePaths instead of
        // leaving the activity.
        if (viewFlipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            imagePaths = new ArrayList();
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Queries every external image ordered by _ID and fills the parallel id and path arrays row by
     * row; an empty result gives zero-length arrays and an empty grid.
     */
    private void loadAllImages() {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        int column_index_id_actual = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        imagePaths = new ArrayList();
        imageCount = cursor.getCount();
        imageIds = new int[imageCount];
        for (int i=0; i<imageCount; i++) {
            cursor.moveToPosition(i);
            int id_actual = cursor.getInt(column_index_id_actual);
            int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imageIds[i] = id_actual;
            imagePaths.add(String.format("%s", cursor.getString(column_index_data)));
        }
        cursor.close();
        imageAdapter = new MultiPickAdapter(MultiImagePickerActivity.this);
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * Id 0 is the "All Albums" entry and loads everything; any other id filters on BUCKET_ID
     * through a bound argument, and both cases end on the grid page.
     */
    final void loadAlbum(int id) {
        if (id == 0) {
            loadAllImages();
        } else {
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            String query_id = String.valueOf(id);
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.BUCKET_ID+" = ?", new String[]{query_id}, MediaStore.Images.Media._ID);
            int column_index_id_actual = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            imagePaths = new ArrayList();
            imageCount = cursor.getCount();
            imageIds = new int[imageCount];
            for (int i=0; i<imageCount; i++) {
                cursor.moveToPosition(i);
                int id_actual = cursor.getInt(column_index_id_actual);
                int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imageIds[i] = id_actual;
                imagePaths.add(String.format("%s", cursor.getString(column_index_data)));
            }
            cursor.close();
            imageAdapter = new MultiPickAdapter(MultiImagePickerActivity.this);
            imageGrid.setAdapter(imageAdapter);
        }
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * Keeps one entry per bucket id with the first name seen, so images in buckets 5, 5 and 9 give
     * two albums; they follow "All Albums" in HashMap order, not by name.
     */
    private void loadAlbums() {
        String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID };
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        int actual_list_count = cursor.getCount();
        HashMap temp = new HashMap();
        int column_index_bucket_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int column_index_bucket_id = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        for(int i=0; i<actual_list_count; i++) {
            cursor.moveToPosition(i);
            int b_id = cursor.getInt(column_index_bucket_id);
            if(!temp.containsKey(b_id)) {
                String b_name = cursor.getString(column_index_bucket_name);
                temp.put(b_id, b_name);
            }
        }
        cursor.close();
        ArrayList albums = new ArrayList();
        albums.add(new MultiPickItem(MultiImagePickerActivity.this, 0, "All Albums"));
        for (Object aTemp : temp.keySet()) {
            int id = (Integer) aTemp;
            String name = (String) temp.get(id);
            albums.add(new MultiPickItem(MultiImagePickerActivity.this, id, name));
        }
        albumList.setAdapter(new ArrayAdapter(MultiImagePickerActivity.this, android.R.layout.simple_list_item_1, albums));
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Returns the stored values of selectedItems; with nothing selected the result is still
     * RESULT_OK with an empty list.
     */
    public void returnSelection() {
        ArrayList returnList = new ArrayList();
        for (Object key : selectedItems.keySet()) {
            returnList.add(selectedItems.get(key));
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("fileList", returnList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Select-all adds only the paths of the album on screen; paths selected elsewhere are
            // kept.
            case R.id.mnuSelectAll:
                if (imageGrid.getAdapter() != null) {
                    for (String key : (ArrayList<String>) imagePaths) {
                        if (!selectedItems.containsKey(key)) {
                            selectedItems.put(key, key);
                        }
                    }
                    ((MultiPickAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
                }
                break;
            // Deselect removes only the current album's paths, leaving selections from other
            // albums in place.
            case R.id.localMultiDeselect:
                if (imageGrid.getAdapter() != null) {
                    for (String key : (ArrayList<String>) imagePaths) {
                        if (selectedItems.containsKey(key)) {
                            selectedItems.remove(key);
                        }
                    }
                    imageGrid.requestLayout();
                    ((MultiPickAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on each prepare, so its options exist only while the grid page is
        // showing.
        menu.clear();
        if (viewFlipper.getDisplayedChild() == 1) {
            getMenuInflater().inflate(R.menu.multiimage_options, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
