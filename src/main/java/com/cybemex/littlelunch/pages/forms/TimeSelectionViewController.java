package com.cybemex.littlelunch.pages.forms;

import android.view.View;
import android.view.ViewGroup;

import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.ProjectConstants.VideoTimeSetting;

public class TimeSelectionViewController extends FormSequenceViewController
{
    /**
     * Holds the chosen VideoTimeSetting as an ordinal and starts at NONE; formValue returns this
     * int boxed, so the project stores a number.
     */
    public int timeSetting = VideoTimeSetting.NONE.ordinal();
    
    @Override
    public void loadView()
    {
        super.loadView();
        if( this.view != null && this.inflater != null )
        {
            AppLog.log("loaded ts view");
            ViewGroup page = (ViewGroup)this.inflater.inflate(R.layout.page_time_selection, this.view, false);
            this.view.addView(page);

            this.assignClickListenerToView( R.id.button_clock_beginning, page );
            this.assignClickListenerToView( R.id.button_clock_middle, page );
            this.assignClickListenerToView( R.id.button_clock_end, page );
            this.assignClickListenerToView( R.id.button_next, page );
            
            ViewScaler.scaleViewById( R.id.title_form, page, 271 );
            ViewScaler.scaleViewById( R.id.button_clock_beginning, page, 783 );
            ViewScaler.scaleViewById( R.id.button_clock_middle, page, 783 );
            ViewScaler.scaleViewById( R.id.button_clock_end, page, 783 );
            ViewScaler.scaleViewById( R.id.button_next, page, 4879 );
            
            this.setFormTitle(formTitle);
        }
    }
    
    @Override
    public Object formValue()
    {
        return this.timeSetting;
    }
    
    @Override
    public void applyProjectValue(Object value)
    {
        if( value != null )
        {
            // DictionaryUtils.asInt converts the stored value and falls back to the current
            // setting when it cannot.
            setTimeSetting( DictionaryUtils.asInt(value, this.timeSetting ) );
        }
    }
    
    public void setTimeSetting( int setting )
    {
        // Only ordinals from 0 to END's ordinal are accepted. Out-of-range input keeps the
        // previous setting, but the buttons are still refreshed. this.view must be non-null.
        if( setting >= 0 && setting <= VideoTimeSetting.END.ordinal() )
        {
            this.timeSetting = setting;
        }
        
        View buttonStart = this.view.findViewById( R.id.button_clock_beginning );
        View buttonMiddle = this.view.findViewById( R.id.button_clock_middle );
        View buttonEnd = this.view.findViewById( R.id.button_clock_end );
        
        
        // set button selected states for all buttons
        if( buttonStart != null && buttonMiddle != null && buttonEnd != null )
        {
            buttonStart.setSelected(false);
            buttonMiddle.setSelected(false);
            buttonEnd.setSelected(false);
            
            // The stored ordinal is mapped back to the enum. A setting with no case below, such as
            // NONE, leaves all three buttons unselected.
            VideoTimeSetting enumSetting = VideoTimeSetting.values()[this.timeSetting];
            
            switch( enumSetting )
            {
                case START:
                    buttonStart.setSelected(true);
                    break;
                case MIDDLE:
                    buttonMiddle.setSelected(true);
                    break;
                case END:
                    buttonEnd.setSelected(true);
                    break;
            }
        }
        
    }
    
    public void setTime( int viewID )
    {
        // Maps each clock button id to its setting; any other id changes nothing.
        switch( viewID )
        {
            case R.id.button_clock_beginning:
                this.setTimeSetting(VideoTimeSetting.START.ordinal());
                break;
            case R.id.button_clock_middle:
                this.setTimeSetting(VideoTimeSetting.MIDDLE.ordinal());
                break;
            case R.id.button_clock_end:
                this.setTimeSetting(VideoTimeSetting.END.ordinal());
                break;
        }
    }
    
    @Override
    public void onClick( View inputView )
    {
        super.onClick( inputView );
        if( inputView != null )
        {
            
            switch( inputView.getId() )
            {
                case R.id.button_next:
                {
                    this.openNextPage();
                    break;
                }
                case R.id.button_clock_beginning: // handle presses of the set time buttons
                case R.id.button_clock_middle: // handle presses of the set time buttons
                case R.id.button_clock_end: // handle presses of the set time buttons
                {
                    this.setTime(inputView.getId());
                    break;
                }
            }
        }
    }
}
