/*
 * A form step with one text field. applyProjectValue fills the field from the project when the
 * page shows, and formValue reads it back when openNextPage stores the data. Tapping the page
 * container outside the field hides the soft keyboard.
 */
package com.cybemex.littlelunch.pages.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fensavel.activity.StateActivity;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;

public class TextEntryViewController extends FormSequenceViewController
{
    @Override
    public void loadView()
    {
        super.loadView();
        if( this.view != null && this.inflater != null )
        {
            AppLog.log("loaded text entry view");
            ViewGroup page = (ViewGroup)this.inflater.inflate(R.layout.page_text_entry, this.view, false);
            this.view.addView(page);

            this.assignClickListenerToView( R.id.button_next, page );
            
            ViewScaler.scaleViewById( R.id.title_form, page, 271 );
            ViewScaler.scaleViewById( R.id.text_field_text_entry, page, 1807 );
            ViewScaler.scaleViewById( R.id.button_next, page, 4879 );        
            
            // The container itself listens for clicks, so onClick can tell a background tap from a
            // button press.
            this.view.setOnClickListener(this);
            
            this.setFormTitle(formTitle);
        }
    }
    
    @Override
    public Object formValue()
    {
        // Stays null when the view or field is missing; with a property key set, that null is
        // stored.
        Object value = null;
        if( this.view != null )
        {
            EditText textView = (EditText)this.view.findViewById( R.id.text_field_text_entry );
            if( textView != null )
            {
                value = textView.getText().toString();
            }
        }
        return value;
    }
    
    @Override
    protected void applyProjectValue(Object value)
    {
        if( this.view != null )
        {
            EditText textView = (EditText)this.view.findViewById( R.id.text_field_text_entry );
            if( textView != null )
            {
                // Assumes the project value is a String; the base class never passes null here.
                textView.setText(value != null ? (String)value : "");
            }
        }
    }
    
    @Override
    public void onClick( View inputView )
    {
        super.onClick( inputView );
        if( inputView != null )
        {
            // Compares the clicked view with the container itself, so only a tap on the background
            // hides the keyboard.
            if( inputView == this.view )
            {
                this.dismissKeyboard();
            }
            else
            {
                switch( inputView.getId() )
                {
                    case R.id.button_next:
                    {
                        this.openNextPage();
                        break;
                    }
                }
            }
        }
    }
    
    public void dismissKeyboard()
    {
        // Uses the shared activity to reach the input method service; nothing happens when there
        // is none or the field is missing.
        StateActivity activity = StateActivity.sharedInstance();
        if( activity != null )
        {
            EditText textView = (EditText)this.view.findViewById( R.id.text_field_text_entry );
            if( textView != null )
            {
                AppLog.log("dismiss keyboard");
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            }
        }
    }
    
    @Override
    public void setViewData(Object data)
    {
        super.setViewData(data);
    }
}
