/*
 * Text field that picks an asset font from its typeface style and can show a tappable end icon
 * that masks or unmasks a password. It also records added text watchers so they can be removed
 * together. The icon appears only when both toggle resource ids are positive and the input type is
 * plain text password. Every toggle setter, and setInputMode through them, funnels into
 * updateToggleDrawable, which redraws the icon and installs or clears the touch handler.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import app.dialog.TextFieldDialog;
import app.util.AppUtils;
import app.view.ids.ColorRes;
import app.view.ids.StringRes;
import app.view.ids.Styleable;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class CCEditText extends AppCompatEditText {
    public int toggleOnResId = 0;
    public int toggleOffResId = 0;
    public ArrayList<TextWatcher> textWatchers = new ArrayList<>();

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public static void togglePasswordVisibility(CCEditText editText){
        // The flag is true when a transformation method is installed, meaning the text is masked.
        // In that case the mask is removed; otherwise a new PasswordTransformationMethod masks the
        // text again.
        boolean textVisible = (editText.getTransformationMethod() != null);
        editText.setTransformationMethod(textVisible ? null: new PasswordTransformationMethod());
        editText.updateToggleDrawable();
    }

    public void initView(Context context, AttributeSet attrs) {
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);
        int fontName = StringRes.APP_FONT_NAME_ASSET_FILE_REGULAR;
        Typeface type = this.getTypeface();
        if(type != null) {
            // Bold wins over italic, so a bold italic face uses the medium font. A null typeface
            // keeps the regular font.
            if(type.isBold()){
                fontName = StringRes.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else if(type.isItalic()){
                fontName = StringRes.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }
        String taskFontName = this.getContext().getResources().getString(fontName);
        if (taskFontName.length() > 0) {
            Typeface myTypeFace = AppUtils.INSTANCE.loadTypeface(this.getContext(), taskFontName);
            if (myTypeFace != null) {
                this.setTypeface(myTypeFace);
            }
        }
        if(attrs != null) {
            // Toggle ids come from the CCEditText styleable, and missing attributes leave them at
            // 0. The array is recycled even if reading fails.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CCEditText, 0, 0);
            try {
                if(a.hasValue(Styleable.CCEditText_toggleSecureTextEntryButtonOn)){
                    this.toggleOnResId = a.getResourceId(Styleable.CCEditText_toggleSecureTextEntryButtonOn, 0);
                }

                if(a.hasValue(Styleable.CCEditText_toggleSecureTextEntryButtonOff)){
                    this.toggleOffResId = a.getResourceId(Styleable.CCEditText_toggleSecureTextEntryButtonOff, 0);
                }
            } finally {
                a.recycle();
            }
        }
        // Each setter refreshes the toggle, so the first call here may show nothing because the
        // other id is not set yet. The second call settles the final state.
        this.setToggleSecureTextEntryButtonOff(this.toggleOffResId);
        this.setToggleSecureTextEntryButtonOn(this.toggleOnResId);
        this.setSelectAllOnFocus(true);
    }

    private void setRightDrawable(Drawable drawable){
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    public final void updateToggleDrawable(){
        boolean showToggle = (this.toggleOffResId > 0 && this.toggleOnResId > 0);
        // The input type must equal exactly text plus the password variation; any extra flag hides
        // the toggle.
        showToggle = showToggle &&  (this.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        if( showToggle ){
            final CCEditText editText = this;
            // While the text is masked the off icon is shown, otherwise the on icon.
            int resId = (this.getTransformationMethod() != null) ? this.toggleOffResId : this.toggleOnResId;
            this.setRightDrawable(getToggleDrawable(resId));
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        int editTextWidth = editText.getWidth();
                        Drawable right = editText.getCompoundDrawables()[2];
                        // A release counts as a tap on the icon when it lands within the
                        // drawable's width of the right edge. Other touches return false, so
                        // normal editing goes on.
                        if(right != null && motionEvent.getX() >= (editTextWidth - right.getBounds().width())) {
                            togglePasswordVisibility(editText);
                            view.performClick();
                            return true;
                        }
                    }

                    return false;
                }
            });
        } else {
            this.setRightDrawable(null);
            // Clearing removes any touch listener set on the view, not only the toggle's.
            this.setOnTouchListener(null);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher){
        super.addTextChangedListener(watcher);
        // The list holds each watcher only once, even if the superclass was given it more than
        // once.
        if(!this.textWatchers.contains(watcher)){
            this.textWatchers.add(watcher);
        }
    }

    public void clearTextWatchers(){
        for(TextWatcher tw : this.textWatchers){
            super.removeTextChangedListener(tw);
        }
        this.textWatchers.clear();
    }

    public void setInputMode(TextFieldDialog.TextFieldType type){
        // Branches on the enum's ordinal: 1 gives a password field with eye icons, 0 a person-name
        // field with the toggle cleared, and other values change nothing. The input type is set
        // before the icon ids so that updateToggleDrawable sees it.
        switch (type.ordinal()){
            case 1:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.setToggleSecureTextEntryButtonOff(StringRes.EYE_FA);
                this.setToggleSecureTextEntryButtonOn(StringRes.EYE_SLASH_FA);
                break;
            case 0:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                this.setToggleSecureTextEntryButtonOn(0);
                this.setToggleSecureTextEntryButtonOff(0);
                break;
            default:
                break;
        }
    }

    public final Drawable getToggleDrawable(int resId){

        // resId names a string resource whose text is drawn as the icon in the hint colour.
        // updateToggleDrawable calls this only with positive ids.
        String icon = this.getContext().getResources().getString(resId);

        return AppUtils.INSTANCE.createIconDrawable(this.getContext(), icon, ColorRes.hintcolor);
    }

    public boolean hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when this call did not hide the keyboard.
        return imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    @Override
    public boolean performClick(){
        // Delegates unchanged. The toggle's touch handler calls it so that a tap on the icon still
        // counts as a click.
        return super.performClick();
    }

    public void setToggleSecureTextEntryButtonOff(int resId){
        this.toggleOffResId = resId;
        this.updateToggleDrawable();
    }

    public void setToggleSecureTextEntryButtonOn(int resId){
        this.toggleOnResId = resId;
        this.updateToggleDrawable();
    }
}
