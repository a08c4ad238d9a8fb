/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties the field when a touch is lifted over that icon. It registers itself as
 * its own touch, focus and text listener. The public setOnTouchListener and
 * setOnFocusChangeListener therefore only store a caller's listener, which this class forwards to.
 * Touches that miss the icon go to the stored touch listener, and each focus change is passed on
 * after the icon is updated.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import info.bralenor.files.R;

public class ClearableEditText extends EditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    
    /**
     * Taken from the XML right drawable, or else the default resource. It is kept even while
     * hidden so updateClearIcon can put it back.
     */
    private Drawable clearIcon;
    private OnTouchListener userTouchListener;
    private OnFocusChangeListener userFocusListener;
    
    public ClearableEditText(Context context)
    {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        // Index 2 is the right drawable in the left, top, right, bottom array.
        clearIcon = getCompoundDrawables()[2];
        if(clearIcon==null) {
            clearIcon = getResources().getDrawable(R.drawable.edittext_clear);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are fixed
        // here once from the intrinsic size.
        clearIcon.setBounds(0,0,clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Starts hidden; the icon appears only when focus arrives with text present.
        updateClearIcon(false);
        // These go through super because the overrides below only store the caller's listener;
        // calling them would never register this view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        // Stored rather than registered, so this view stays the real listener and forwards from
        // onTouch.
        userTouchListener = l;
    }
    
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f)
    {
        userFocusListener = f;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if(getCompoundDrawables()[2] != null)
        {
            // The hit zone is everything right of width minus right padding minus icon width; e.g.
            // width 400, padding 16 and icon 48 give x > 336. Only ACTION_UP clears, so a down or
            // move inside the zone is consumed without reaching the caller's listener.
            boolean clearTapped = motionEvent.getAction() == MotionEvent.ACTION_UP && (motionEvent.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            if(clearTapped) {
                setText("");
            }
            else {
                // With no caller's listener this returns false, letting EditText handle the touch
                // itself.
                return userTouchListener != null ? userTouchListener.onTouch(view, motionEvent) : false;
            }
        }
        else {
            return userTouchListener != null ? userTouchListener.onTouch(view, motionEvent) : false;
        }
        // Reached only after clearing; returning true consumes the lift.
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus) {
            // Regaining focus shows the icon only if text is already there.
            updateClearIcon(hasText(getText()));
        }
        else {
            updateClearIcon(false);
        }
        if(userFocusListener!=null)
        {
            userFocusListener.onFocusChange(view, hasFocus);
        }
    }
    
    private boolean isEmpty(CharSequence chars)
    {
        return chars==null || chars.length()==0;
    }
    
    private boolean hasText(CharSequence chars)
    {
        return !isEmpty(chars);
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
        // Text changes made while unfocused leave the icon hidden, matching onFocusChange.
        if(isFocused()) {
            updateClearIcon(hasText(charSequence));
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
    }

    protected void updateClearIcon(boolean visible) {
        Drawable iconToSet = visible ? clearIcon : null;
        // Re-reads all four current drawables so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], iconToSet, getCompoundDrawables()[3]);
    }
}
