package com.cybemex.littlelunch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fensavel.gui.CellEditAdapter;
import com.cybemex.littlelunch.R;

import java.util.ArrayList;

/**
 * An adapter for a ListView that lists all projects saved on current device
 * and allows users to delete
 */
public class ExistingProjectsAdapter extends CellEditAdapter {
    /**
     * Reference to the inflater object used to inflate cell layouts
     */
    protected LayoutInflater inflater = null;

    /**
     * Layout resource 0 is passed because getCellView inflates its own cell layout.
     */
    public ExistingProjectsAdapter(final Context context, final ArrayList<String> cellList) {
        super(context, 0, cellList);
    }
    
    /**
     * Method by which this adapter constructs the view for a cell at current position
     */
    @Override
    public View getCellView(final int position, final View existingCell, final ViewGroup parent) {
        final String currentItem = (String) this.getItem(position);

        View cell = existingCell;
        if (cell == null) {
            // The delete click listener is attached only once, when the cell is inflated. Recycled
            // cells keep it.
            cell = LayoutInflater.from(getContext()).inflate(R.layout.view_cell_project, parent, false);
            
            // Assign button click listener to cell
            assignClickListenerToView(R.id.button_delete, cell, this);
        }

        final TextView textView = (TextView) cell.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(currentItem);
        }
        final View deleteButton = cell.findViewById(R.id.button_delete);
        if (deleteButton != null) {
            // The button is re-tagged on every bind so that a click on a recycled cell reports its
            // current position.
            deleteButton.setTag(Integer.valueOf(position));
        }
        return cell;
    }

    /**
     * Method that updates cell layout to show editing UI
     */
    @Override
    protected void updateCellToShowEditing(final View cell, final int position) {
        // We show the delete button when editing is enabled
        if (cell != null) {
            final Button deleteButton = (Button) cell.findViewById(R.id.button_delete);
            if (deleteButton != null) {
               // Runs only when editing is shown. Otherwise the button stays at the visibility set
               // by the layout or by the hide method.
               deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method that updates cell layout to hide editing UI
     */
    @Override
    protected void updateCellToHideEditing(final View cell, final int position) {
        // We hide the delete button when editing is done
        if (cell != null) {
            final Button deleteButton = (Button)cell.findViewById(R.id.button_delete);
            if (deleteButton != null) {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when editing toggles.
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
}
