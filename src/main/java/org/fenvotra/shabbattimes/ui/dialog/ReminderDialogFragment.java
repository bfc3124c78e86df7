/*
 * Dialog fragment that shows two NumberPickers and forwards button presses to the host activity,
 * which must implement ReminderDialogListener. The host sets location and position on the public
 * fields before showing it. onCreateDialog reads location's offset, and the listener can read
 * hours, minutes, location and position back from the fragment it receives.
 */
package org.fenvotra.shabbattimes.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.api.model.Location;
import org.fenvotra.shabbattimes.databinding.NumberPickerDialogBinding;

/**
 * Asks how long before candle lighting a place's reminder comes, in hours and minutes. The
 * pickers start at the place's current offset; the buttons report to the host activity.
 */
public class ReminderDialogFragment extends DialogFragment {

    public NumberPicker hours;
    public NumberPicker minutes;
    public Location location;
    public int position;

    private ReminderDialogListener listener;

    public interface ReminderDialogListener {
        void onDialogPositiveClick(ReminderDialogFragment dialog);

        void onDialogNegativeClick(ReminderDialogFragment dialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // ReminderDialogListener.
        listener = (ReminderDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPickerDialogBinding binding = NumberPickerDialogBinding.inflate(requireActivity().getLayoutInflater());
        hours = binding.hours;
        hours.setMinValue(0);
        // Hours run 0 to 23 and minutes 0 to 59, so the longest offset is 23 hours 59 minutes.
        hours.setMaxValue(23);
        hours.setValue(location.getBeforeNotifyHour());
        minutes = binding.minutes;
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        minutes.setValue(location.getBeforeNotifyMinute());

        // Both buttons pass this fragment rather than values, so the chosen numbers are read from
        // hours and minutes at click time.
        return new AlertDialog.Builder(requireActivity())
                .setView(binding.getRoot())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDialogPositiveClick(this))
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> listener.onDialogNegativeClick(this))
                .create();
    }
}
