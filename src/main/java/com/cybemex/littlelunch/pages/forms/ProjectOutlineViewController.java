/*
 * A form step that shows a fixed project plan image and a next button, which goes on through
 * openNextPage; it stores nothing because formValue and the property keys keep their defaults
 * unless page data sets keys.
 */
package com.cybemex.littlelunch.pages.forms;

import android.view.View;
import android.view.ViewGroup;

import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;

public class ProjectOutlineViewController extends FormSequenceViewController
{
    // constructor
    public ProjectOutlineViewController() 
    {

    }
    
    @Override
    public void loadView()
    {
        super.loadView();
        // The page is built only when the base controller supplied a container and an inflater;
        // only the next button gets the click listener.
        if( this.view != null && this.inflater != null )
        {
            AppLog.log("loaded po view");
            ViewGroup page = (ViewGroup)this.inflater.inflate(R.layout.page_project_outline, this.view, false);
            this.view.addView(page);

            this.assignClickListenerToView( R.id.button_next, page );
            
            ViewScaler.scaleViewById( R.id.image_project_plan, page, 4879 );
            ViewScaler.scaleViewById( R.id.button_next, page, 4879 );
}
    }
    
    @Override
    public void viewWillShow( boolean animated )
    {
        super.viewWillShow(animated);
        
        AppLog.log("will show");
    }
    
    @Override
    public void viewDidHide( boolean animated )
    {
        super.viewDidHide(animated);
        
        AppLog.log("did hide");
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
                    // openNextPage still honours storeDataCallback and stores any configured
                    // property keys.
                    this.openNextPage();
                    break;
                }
            }
        }
    }
}
