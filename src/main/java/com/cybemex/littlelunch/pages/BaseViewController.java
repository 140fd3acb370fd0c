/*
 * Base page controller that layers a shared background, a back button and a help button into each
 * page's view, and reapplies their settings each time the page is about to show. Those settings
 * live in fields that setViewData fills from a HashMap of page data, so they survive view reloads.
 * It also drives two blocking progress dialogs, a spinner and a horizontal bar. storeViewState
 * saves their flags and progress into a Bundle and dismisses them, and restoreViewState rebuilds
 * them from that Bundle. Subclasses call super.loadView() before adding their own page layout, and
 * they route clicks through super.onClick so the shared buttons keep working.
 */
package com.cybemex.littlelunch.pages;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensavel.activity.PagedActivity;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.navigation.ViewController;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.ResourceUtils;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.activities.BasePagedActivity;
import com.cybemex.littlelunch.graphics.GUIFactory;

import java.util.HashMap;

public class BaseViewController extends ViewController {

    // -- member variables
    public int backgroundImageID = -1;
    /**
     * Title text for the title_form label, kept so viewWillShow can reapply it after the view is
     * rebuilt.
     */
    protected String formTitle = null;
    /**
     * The help button is shown only when this is non-null and non-empty, and the same text becomes
     * the body of the help alert.
     */
    protected String helpText = null;
    /**
     * Read by updateBackButton; true makes the back button invisible on the next show.
     */
    protected boolean hideBackButton = false;
    /**
     * These flags record the requested loading state even when no dialog could be built, so
     * storeViewState saves what was asked for.
     */
    protected boolean pageLoading = false;
    protected boolean pageProgressiveLoading = false;
    protected boolean itemLoading = false;
    /**
     * Dialogs are created lazily and reset to null on dismiss, so null means no dialog is
     * currently showing.
     */
    protected ProgressDialog pageLoadingView = null;
    protected ProgressDialog pageProgressiveLoadingView = null;

    //<editor-fold desc="VIEW CONTROLLER OVERRIDES">
    // --------------------------------------------------------------
    // ->> VIEW CONTROLLER OVERRIDES
    // --------------------------------------------------------------
    @Override
    public void loadView() {
        // The base call comes first; the shared layers below are added only if it leaves both view
        // and inflater set.
        super.loadView();

        if (view != null && inflater != null) {
            // add common view layer
            ViewGroup bgView = (ViewGroup)inflater.inflate(R.layout.view_background, view, false );
            // The background layer is added before every other child, so the buttons and any
            // subclass page layout added later draw over it.
            view.addView(bgView);

            // add common back button
            ImageButton imgButton = (ImageButton)inflater.inflate(R.layout.button_back, view, false );
            if (imgButton != null) {
                // Clicks on this button reach onClick, which matches the button_back id and goes
                // to the previous page.
                imgButton.setOnClickListener(this);
                ViewScaler.scaleView(imgButton, 4879);
                view.addView(imgButton);
            }

            // add help button
            ImageButton helpButton = (ImageButton)inflater.inflate(R.layout.button_help, view, false );
            if (helpButton != null) {
                // The help button is always added; updateHelpButton decides on each show whether
                // it can be seen.
                helpButton.setOnClickListener(this);
                ViewScaler.scaleView(helpButton, 4879);
                view.addView(helpButton);
            }

        }
    }

    @Override
    public void viewWillShow(boolean animate) {
        super.viewWillShow(animate);
        AppLog.log("show VIEWController (" + this.getClass().getName() + ")");
        // Background, title and button states are pushed again on every show, because viewDidHide
        // clears the background image.
        this.applyBackgroundImage(backgroundImageID);
        this.setFormTitle(formTitle);
        this.updateBackButton();
        this.updateHelpButton();
    }

    @Override
    public void viewDidHide(boolean animate) {
        super.viewDidHide(animate);
        // Passing -1 drops the drawable while hidden, but backgroundImageID is kept, so the next
        // viewWillShow restores the image.
        this.applyBackgroundImage(-1);
    }
    //</editor-fold>

    //<editor-fold desc="VIEW MANAGEMENT">
    // --------------------------------------------------------------
    // -> VIEW MANAGEMENT
    // --------------------------------------------------------------
    protected void setBackgroundImageID(int nResourceID) {
        // Stored first so a later viewWillShow reapplies it even when no view exists yet for the
        // call below.
        backgroundImageID = nResourceID;

        // if currently shown, apply background image
        applyBackgroundImage(backgroundImageID);
    }

    // retrieve and apply a drawable; a negative resource ID clears the background
    protected void applyBackgroundImage(int nResourceID) {
        // Does nothing before the view exists; the stored backgroundImageID is applied on the next
        // show instead.
        if (view != null) {
            ImageView bgView = (ImageView)view.findViewById(R.id.background_image);
            if (bgView != null) {
                if (nResourceID >= 0) {
                    try {
                        // An invalid resource ID makes getDrawable throw, which is logged below
                        // and leaves the current image in place.
                        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(view.getContext(),nResourceID);
                        bgView.setImageDrawable(drawable);
                    } catch (Exception ex) {
                        AppLog.logFrom("ERROR applying background image: " + ex, AppLog.LogLevel.ERROR, this);
                    }
                } else {
                    bgView.setImageDrawable(null);
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void updateBackButton() {
        if (view != null) {
            // get button
            View backButton = view.findViewById(R.id.button_back);

            // test for visibility
            if (backButton != null) {
                if (hideBackButton == false) {
                    backButton.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE keeps the button's layout space, unlike GONE, so the other header
                    // elements do not shift.
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void updateHelpButton() {
        if (view != null) {
            // get button
            View helpButton = view.findViewById(R.id.button_help);

            // test for visibility
            if (helpButton != null) {
                // An empty string hides the button just as null does, so a page never offers a
                // help alert with no text.
                if (helpText != null && helpText.length() > 0) {
                    helpButton.setVisibility(View.VISIBLE);
                }
                else {
                    helpButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void showPageLoadIndicator(boolean show) {
        // The flag is set before the view check, so a request made while no view exists is still
        // recorded for storeViewState.
        pageLoading = show;
        if (pageLoading) {
            // show loading screen
            if (pageLoadingView == null && view != null) {
                pageLoadingView = new ProgressDialog(view.getContext());
                // Not cancelable, so the user cannot dismiss it; it closes only when this method
                // is called with false.
                pageLoadingView.setCancelable(false);
                pageLoadingView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            // A repeated call with true reuses the existing dialog, so only one spinner is ever
            // created at a time.
            if (pageLoadingView != null) pageLoadingView.show();
        }
        else {
            // hide loading screen
            if (pageLoadingView != null) {
                pageLoadingView.dismiss();
                // Cleared so the next show builds a fresh dialog on the view's current context.
                pageLoadingView = null;
            }
        }
    }

    public void showProgressivePageLoadIndicator(boolean show) {
        // Starts the bar at 0.
        showProgressivePageLoadIndicator(show, 0);
    }

    public void showProgressivePageLoadIndicator(boolean show, int initialPercentage) {
        pageProgressiveLoading = show;
        if (pageProgressiveLoading) {
            // show loading screen
            if (pageProgressiveLoadingView == null && view != null) {
                pageProgressiveLoadingView = new ProgressDialog(view.getContext());
                pageProgressiveLoadingView.setTitle("Loading");
                pageProgressiveLoadingView.setMessage("Please wait while loading...");
                pageProgressiveLoadingView.setCancelable(false);
                pageProgressiveLoadingView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL  );
            }
            if (pageProgressiveLoadingView != null) {
                pageProgressiveLoadingView.show();
                // Progress is set after show, so a restored value such as 40 appears at once on
                // the reopened bar.
                pageProgressiveLoadingView.setProgress(initialPercentage);
            }
        }
        else {
            // hide loading screen
            if (pageProgressiveLoadingView != null) {
                pageProgressiveLoadingView.dismiss();
                pageProgressiveLoadingView = null;
            }
        }
    }

    public void setProgressivePageLoadIndicatorProgress(float fPercentComplete) {
        if (pageProgressiveLoadingView != null) {
            // The cast truncates the value, so 42.9 shows as 42. Calls made while no bar is
            // showing are ignored.
            pageProgressiveLoadingView.setProgress((int)fPercentComplete);
        }
    }
    //</editor-fold>

    //<editor-fold desc="STORE/RESTORE STATE">
    // --------------------------------------------------------------
    // -> STORE / RESTORE STATE
    // --------------------------------------------------------------
    @Override
    public void storeViewState(Bundle bundle) {
        super.storeViewState(bundle);

        // store page loading state
        if (bundle != null) {
            // These keys must match the ones read back in restoreViewState.
            bundle.putBoolean("pageLoading", pageLoading );
            bundle.putBoolean("pageProgressiveLoading", pageProgressiveLoading );
            // Progress is read here, before the dialog is dismissed below. It is saved as 0 when
            // no bar is showing.
            bundle.putInt("pageProgressiveLoadingValue", pageProgressiveLoadingView != null ? pageProgressiveLoadingView.getProgress() : 0 );
        }

        // kill loading indicator view
        if (pageLoadingView != null) {
            // Both dialogs are dismissed and dropped here; restoreViewState rebuilds them from the
            // saved flags on the then-current view context.
            pageLoadingView.dismiss();
            pageLoadingView = null;
        }

        // kill loading indicator (progressive)
        if (pageProgressiveLoadingView != null) {
            pageProgressiveLoadingView.dismiss();
            pageProgressiveLoadingView = null;
        }
    }

    @Override
    public void restoreViewState(Bundle bundle) {
        super.restoreViewState(bundle);

        // recover view loading state
        if (bundle != null) {
            if (bundle.containsKey("pageLoading")) {
                // A saved false is harmless here, because it only dismisses a dialog if one
                // exists.
                showPageLoadIndicator(bundle.getBoolean("pageLoading"));
            }

            if (bundle.containsKey("pageProgressiveLoading")) {
                // Reopens the bar at the saved progress, and defaults to 0 when that key is
                // missing.
                showProgressivePageLoadIndicator(bundle.getBoolean("pageProgressiveLoading"), bundle.getInt("pageProgressiveLoadingValue") );
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="FORM MANAGEMENT">
    //----------------------------------------------------------------------------------------------
    //region FORM MANAGEMENT
    //---------------------------------------------------------------------------------------------

    public void setFormTitle( String title ) {
        // Kept in formTitle so viewWillShow can reapply it after the label is recreated.
        formTitle = title;
        if (view != null) {
            TextView titleLabel = (TextView)view.findViewById(R.id.title_form);
            if (titleLabel != null) {
                titleLabel.setText(title);
            }
        }
    }

    public void openPage( int pageIndex, Object data )
    {
        // Precondition: the host activity must be a PagedActivity, or this cast throws.
        PagedActivity activity = (PagedActivity)this.getActivity();
        if (activity != null) {
            activity.openPage(pageIndex, data);
        } else {
            AppLog.logFrom("ERROR opening page, could not find activity", AppLog.LogLevel.WARNING, this);
        }
    }

    public void openPreviousPage()
    {
        PagedActivity activity = (PagedActivity)this.getActivity();
        if (activity != null) {
            // Goes back through the activity's own back handling rather than to a fixed page
            // index.
            activity.onBackPressed();
        } else {
            AppLog.logFrom("ERROR opening page, could not find activity", AppLog.LogLevel.WARNING, this);
        }
    }

    public boolean openPagedActivity( int nActivityID, int pageID, int flags, HashMap<String, Parcelable> extras ) {
        // Delegates to the static helper in BasePagedActivity and returns its success flag.
        return BasePagedActivity.openPagedActivityWithHistory(nActivityID, pageID, flags, extras);
    }
    //</editor-fold>

    //<editor-fold desc="USER INTERACTION">
    //----------------------------------------------------------------------------------------------
    //region USER INTERACTION
    //---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == null) {
            return;
        }

        // Subclasses call super.onClick, so these shared cases run before their own switch.
        switch (v.getId()) {
            // view buttons
            case R.id.button_back:
                this.openPreviousPage();
                break;

            case R.id.button_help:
                    // The alert title comes from a string resource and its body from helpText. The
                    // button is only visible when helpText is non-empty.
                    GUIFactory.displayAlert(ResourceUtils.getString(R.string.help_title), helpText, this.getActivity());
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="SETTER METHODS">
    //----------------------------------------------------------------------------------------------
    //region SETTER METHODS
    //---------------------------------------------------------------------------------------------
    @Override
    public void setViewData(Object data) {
        super.setViewData(data);

        // Data that is not a HashMap leaves all page settings unchanged.
        if (data != null && data instanceof HashMap ) {
            HashMap<String, Object> dict = (HashMap<String, Object>)data;

            // Each lookup falls back to the current value, so a missing key keeps its earlier
            // setting; a map holding only a title leaves the background as it was.
            this.setBackgroundImageID( DictionaryUtils.getInt(dict, DataConstants.PAGE_KEY_BACKGROUND, backgroundImageID) );
            this.setFormTitle( DictionaryUtils.getString( dict, DataConstants.PAGE_KEY_TITLE, formTitle ) );
            this.helpText = DictionaryUtils.getString( dict, DataConstants.PAGE_KEY_HELP_TEXT, helpText );
            // helpText and hideBackButton reach the view only on the next viewWillShow, whereas
            // background and title are applied immediately by their setters.
            this.hideBackButton = DictionaryUtils.getBoolean( dict, DataConstants.PAGE_KEY_HIDE_BACK_BUTTON, this.hideBackButton );
        }
    }
    //</editor-fold>
}
