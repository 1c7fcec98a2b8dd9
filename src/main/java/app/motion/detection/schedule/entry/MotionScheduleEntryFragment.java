/*
 * Lets the user edit one motion detection schedule entry: its start and end times, an all-day flag
 * and the days of the week it applies to. onCreate finds the entry through a schedule hash and an
 * index passed in the fragment arguments, and uses a new ScheduleEntry when no entry is found at
 * that index. onCreateView fills the controls from that entry and attaches listeners that write
 * every change straight back to the same entry object. The initialized flag links the two steps:
 * if onCreate cannot find the schedule, or the user lacks OWNER access, onCreateView returns no
 * view at all.
 */
package app.motion.detection.schedule.entry;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleManager;
import app.view.ids.ArrayRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.text.LogBuilder;
import app.util.AppUtils;

/**
 * Edits the times and effective days of a single motion detection schedule entry.
 */
public class MotionScheduleEntryFragment extends Fragment
{
    /**
     * Starts true and is cleared in onCreate when the session controller, the schedule store or
     * the schedule cannot be found; onCreateView checks it before touching entry or the store.
     */
    private boolean initialized = false;

    public ScheduleManager scheduleStore = null;
    public Schedule scheduleGroup = null;
    /**
     * The object every listener below changes in place. When it comes from the schedule's entries
     * list, edits go to that list element itself rather than to a copy.
     */
    public ScheduleEntry entry = null;

    /**
     * Kept as fields, not locals, so the listener classes and setControlsEnabled can reach the
     * controls after onCreateView returns.
     */
    private Spinner startHourSpinner;
    private ArrayAdapter<String> startHourAdapter;
    private Spinner startMinuteSpinner;
    private ArrayAdapter<String> startMinuteAdapter;
    private Switch startAmPmSwitch;
    private TextView startColonLabel;
    private Spinner endHourSpinner;
    private ArrayAdapter<String> endHourAdapter;
    private Spinner endMinuteSpinner;
    private ArrayAdapter<String> endMinuteAdapter;
    private Switch endAmPmSwitch;
    private TextView endColonLabel;
    private TextView startToEndLabel;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppUtils.log(this.getActivity(), "MotionDetectionScheduleFragment", "onCreate");
        // A retained instance keeps entry and the resolved schedule across configuration changes
        // instead of finding them again.
        this.setRetainInstance(true);

        this.initialized = true;

        // Each failed lookup in this chain logs and clears initialized, and leaves entry null.
        if (null != CameraSessionController.instance)
        {
            this.scheduleStore = CameraSessionController.instance.userUpdateListener;

            if(null != this.scheduleStore )
            {
                // The fragment arguments must be set and keyed by these string resources; the hash
                // picks the schedule from the store.
                String scheduleHash = this.getArguments().getString(this.getResources().getString(StringRes.key_schedule_hash));
                this.scheduleGroup = this.scheduleStore.findSchedule(scheduleHash);
                if( null == this.scheduleGroup )
                {
                    AppUtils.log(this.getActivity(), "MotionDetectionScheduleFragment",
                            "Bad schedule hash: " + scheduleHash);
                    this.initialized = false;
                }

                // Bundle.getInt returns 0 for a missing key, so a missing index selects the first
                // entry if the schedule has one.
                int scheduleIndex = this.getArguments().getInt(this.getResources().getString(StringRes.key_schedule_index));
                if((null != this.scheduleGroup) && (scheduleIndex >= 0) && (scheduleIndex < this.scheduleGroup.entries.size()))
                {
                    this.entry = this.scheduleGroup.entries.get(scheduleIndex);
                }

                // An index outside the list, or a missing schedule group, gets a fresh entry,
                // which is not added to any schedule here.
                if( null == this.entry )
                    this.entry = new ScheduleEntry();
            }
            else
            {
                AppUtils.log(this.getActivity(), "MotionDetectionScheduleFragment", "Null camera model");
                this.initialized = false;
            }
        }
        else
        {
            AppUtils.log(this.getActivity(), "MotionDetectionScheduleFragment", "Null model");
            this.initialized = false;
        }

        // The fields are set up before the superclass step, so they are ready before any later
        // lifecycle call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppUtils.log(this.getActivity(), "MotionDetectionScheduleFragment", "onCreateView");

        // Returning null leaves the fragment without a view, so no control can change an
        // unresolved entry.
        if( !this.initialized )
            return null;
        // Only users with OWNER access get the editor; everyone else also gets no view.
        if( !CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER) )
            return null;

        View rootView = inflater.inflate(LayoutRes.activity_schedule_entry, container, false);

        // Any resource value other than "1" selects 12-hour mode, with AM/PM switches.
        boolean usesTwentyFourHours = "1".equals(this.getActivity().getResources().getString(StringRes.IS_24H_TIME));
        // Set up the all day check box
        CheckBox allDayCheck = (CheckBox) rootView.findViewById(ViewIds.all_day_checkbox);

        // Set up the daily effectivity toggle buttons
        Button sundayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_sunday_toggle_button);
        Button mondayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_monday_toggle_button);
        Button tuesdayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_tuesday_toggle_button);
        Button wednesdayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_wednesday_toggle_button);
        Button thursdayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_thursday_toggle_button);
        Button fridayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_friday_toggle_button);
        Button saturdayToggleButton = (Button)rootView.findViewById(ViewIds.effective_day_saturday_toggle_button);

        // Each tag holds the day's index in the entry's days array, Sunday being 0
        sundayToggleButton.setTag(0);
        mondayToggleButton.setTag(1);
        tuesdayToggleButton.setTag(2);
        wednesdayToggleButton.setTag(3);
        thursdayToggleButton.setTag(4);
        fridayToggleButton.setTag(5);
        saturdayToggleButton.setTag(6);

        allDayCheck.setOnClickListener(new AllDayCheckListener());
        DayToggleClickListener effectiveDayListener = new DayToggleClickListener();
        sundayToggleButton.setOnClickListener(effectiveDayListener);
        mondayToggleButton.setOnClickListener(effectiveDayListener);
        tuesdayToggleButton.setOnClickListener(effectiveDayListener);
        wednesdayToggleButton.setOnClickListener(effectiveDayListener);
        thursdayToggleButton.setOnClickListener(effectiveDayListener);
        fridayToggleButton.setOnClickListener(effectiveDayListener);
        saturdayToggleButton.setOnClickListener(effectiveDayListener);

        // The controls start out showing the entry's stored state; the getDaysOfWeek array must
        // hold at least seven flags, Sunday first.
        allDayCheck.setChecked(this.entry.allDay);
        boolean[] daysOfWeek = this.entry.getDaysOfWeek();
        sundayToggleButton.setSelected(daysOfWeek[0]);
        mondayToggleButton.setSelected(daysOfWeek[1]);
        tuesdayToggleButton.setSelected(daysOfWeek[2]);
        wednesdayToggleButton.setSelected(daysOfWeek[3]);
        thursdayToggleButton.setSelected(daysOfWeek[4]);
        fridayToggleButton.setSelected(daysOfWeek[5]);
        saturdayToggleButton.setSelected(daysOfWeek[6]);

        // Initialized adapters for the spinners
        String[] hours = this.getResources().getStringArray(
                usesTwentyFourHours ? ArrayRes.schedule_entry_hours_24 : ArrayRes.schedule_entry_hours);
        String[] minutes = this.getResources().getStringArray(ArrayRes.schedule_entry_minutes);

        this.startHourSpinner = (Spinner) rootView.findViewById(ViewIds.time_start_at_hour_spinner);
        startHourAdapter = new ArrayAdapter<String>(
                this.getActivity(),
                LayoutRes.spinner_item,
                hours);
        startHourAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        startHourSpinner.setAdapter(startHourAdapter);
        // Example: startHour 15 selects position 15 in 24-hour mode, or position 3 with the PM
        // switch on in 12-hour mode.
        startHourSpinner.setSelection( usesTwentyFourHours
                ? this.entry.startHour
                : (this.entry.startHour % 12));
        // The listener is attached in a posted runnable, so it is set only after onCreateView has
        // returned and the initial selection has been made.
        this.startHourSpinner.post(new Runnable()
        {
            public void run()
            {
                startHourSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_start_at_hour_spinner));
            }
        });

        this.startMinuteSpinner = (Spinner) rootView.findViewById(ViewIds.time_start_at_minute_spinner);
        startMinuteAdapter = new ArrayAdapter<String>(
                this.getActivity(),
                LayoutRes.spinner_item,
                minutes);
        startMinuteAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        startMinuteSpinner.setAdapter(startMinuteAdapter);
        // Minutes map to two positions: 30 selects position 1, and any other stored minute shows
        // as position 0, the whole hour.
        startMinuteSpinner.setSelection( 30 == this.entry.startMinute ? 1 : 0 );
        this.startHourSpinner.post(new Runnable()
        {
            public void run()
            {
                startMinuteSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_start_at_minute_spinner));
            }
        });

        this.endHourSpinner = (Spinner) rootView.findViewById(ViewIds.time_end_at_hour_spinner);
        endHourAdapter = new ArrayAdapter<String>(
                this.getActivity(),
                LayoutRes.spinner_item,
                hours);
        endHourAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        endHourSpinner.setAdapter(endHourAdapter);
        endHourSpinner.setSelection( usesTwentyFourHours
                ? this.entry.endHour
                : (this.entry.endHour % 12));
        this.endHourSpinner.post(new Runnable()
        {
            public void run()
            {
                endHourSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_end_at_hour_spinner));
            }
        });

        this.endMinuteSpinner = (Spinner) rootView.findViewById(ViewIds.time_end_at_minute_spinner);
        endMinuteAdapter = new ArrayAdapter<String>(
                this.getActivity(),
                LayoutRes.spinner_item,
                minutes);
        endMinuteAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        endMinuteSpinner.setAdapter(endMinuteAdapter);
        endMinuteSpinner.setSelection( 30 == this.entry.endMinute ? 1 : 0 );
        endMinuteSpinner.post(new Runnable()
        {
            public void run()
            {
                endMinuteSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(ViewIds.time_end_at_minute_spinner));
            }
        });

        // For 24H time format, the AM/PM switches are not used, and we keep a handy null reference to them for code clarity
        this.startAmPmSwitch = (Switch)rootView.findViewById(ViewIds.time_start_at_ampm_switch);
        this.endAmPmSwitch = (Switch)rootView.findViewById(ViewIds.time_end_at_ampm_switch);
        if(usesTwentyFourHours)
        {
            // Removing the switches is deferred, so they are still non-null when
            // setControlsEnabled runs below. After this runnable they are null, which is why
            // setControlsEnabled and SpinnerSelectionListener check for null.
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ViewGroup parent = (ViewGroup)startAmPmSwitch.getParent();
                    parent.removeView(startAmPmSwitch);
                    parent = (ViewGroup)endAmPmSwitch.getParent();
                    parent.removeView(endAmPmSwitch);

                    startAmPmSwitch = null;
                    endAmPmSwitch = null;
                }
            });
        }
        else
        {
            // Configure AM/PM switches
            startAmPmSwitch.setChecked(this.entry.startHour > 11 ? true : false);
            startAmPmSwitch.setOnCheckedChangeListener(new AmPmSwitchListener(ViewIds.time_start_at_ampm_switch));
            endAmPmSwitch.setChecked(this.entry.endHour > 11 ? true : false);
            endAmPmSwitch.setOnCheckedChangeListener(new AmPmSwitchListener(ViewIds.time_end_at_ampm_switch));
        }

        this.startColonLabel = (TextView)rootView.findViewById(ViewIds.time_start_at_colon_label);
        this.endColonLabel = (TextView)rootView.findViewById(ViewIds.time_end_at_colon_label);
        this.startToEndLabel = (TextView)rootView.findViewById(ViewIds.start_to_end_label);

        // Enable the relevant controls based on the current state of settings
        this.setControlsEnabled(!this.entry.allDay);

        this.getActivity().setTitle(
                LogBuilder.create(" ")
                .append(this.getResources().getString(StringRes.schedule_entry_title))
                .toString());

        return rootView;
    }

    /**
     * Turns the time controls on or off and sets their alpha to 1.0 or 0.5. The labels are only
     * dimmed, since they take no input. It skips a switch that has already been removed in 24-hour
     * mode.
     */
    private void setControlsEnabled(boolean enabled)
    {
        float alpha = enabled ? 1.0f : 0.5f;

        this.startHourSpinner.setEnabled(enabled);
        this.startHourSpinner.setAlpha(alpha);
        this.startMinuteSpinner.setEnabled(enabled);
        this.startMinuteSpinner.setAlpha(alpha);
        if(null != this.startAmPmSwitch)
        {
            this.startAmPmSwitch.setEnabled(enabled);
            this.startAmPmSwitch.setAlpha(alpha);
        }
        this.endHourSpinner.setEnabled(enabled);
        this.endHourSpinner.setAlpha(alpha);
        this.endMinuteSpinner.setEnabled(enabled);
        this.endMinuteSpinner.setAlpha(alpha);
        if(null != this.endAmPmSwitch)
        {
            this.endAmPmSwitch.setEnabled(enabled);
            this.endAmPmSwitch.setAlpha(alpha);
        }
        this.startColonLabel.setAlpha(alpha);
        this.endColonLabel.setAlpha(alpha);
        this.startToEndLabel.setAlpha(alpha);
    }

    /**
     * Saves the all-day state to the entry and then enables or disables the time pickers. The
     * stored times are kept, so they come back unchanged when the box is cleared.
     */
    private class AllDayCheckListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CheckBox allDayCheck = (CheckBox)v;
            entry.allDay = allDayCheck.isChecked();
            setControlsEnabled(!allDayCheck.isChecked());
        }
    }

    /**
     * One listener serves all seven day buttons; the button's tag gives the index of the flag it
     * flips in entry.daysOfWeek.
     */
    private class DayToggleClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Button buttonView = (Button)v;

            Integer dayIndex = (Integer)buttonView.getTag();

            // Flip the day's flag; indexes outside the days array leave the button unselected
            boolean selected;
            if (dayIndex >= 0 && dayIndex < entry.daysOfWeek.length)
            {
                entry.daysOfWeek[dayIndex] = !entry.daysOfWeek[dayIndex];
                selected = entry.daysOfWeek[dayIndex];
            }
            else
            {
                selected = false;
            }

            // The button's selected look is set from the entry's flag, so the view shows what was
            // stored.
            buttonView.setSelected(selected);
        }
    };

    /**
     * Moves the stored hour into the half of the day the switch now shows, adding or subtracting
     * 12. Example: endHour 9 becomes 21 when switched to PM, and 21 becomes 9 when switched back
     * to AM. An hour already in the chosen half is saved unchanged.
     */
    private class AmPmSwitchListener implements CompoundButton.OnCheckedChangeListener
    {
        private int switchId = -1;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(ViewIds.time_start_at_ampm_switch == this.switchId)
            {
                // 0-11 == AM, 12-23 == PM
                Integer hour = entry.startHour;
                // Switch is now set to PM and hour is less than 12
                if (isChecked && (hour < 12))
                    hour += 12;
                    // Switch is now set to AM and hour is greater than 11
                else if (!isChecked && (hour > 11))
                    hour -= 12;
                entry.setStartHour(hour);
            }
            else if(ViewIds.time_end_at_ampm_switch == this.switchId)
            {
                // 0-11 == AM, 12-23 == PM
                Integer hour = entry.endHour;
                // Switch is now set to PM and hour is less than 12
                if (isChecked && hour < 12)
                    hour += 12;
                    // Switch is now set to AM and hour is greater than 11
                else if (!isChecked && hour > 11)
                    hour -= 12;
                entry.setEndHour(hour);
            }
        }

        /**
         * switchId selects the start or the end hour; any other id makes onCheckedChanged do
         * nothing.
         */
        public AmPmSwitchListener(int switchId)
        {
            this.switchId = switchId;
        }
    };

    /**
     * One class serves all four spinners and branches on the view id passed to its constructor, so
     * each instance updates only its own field of the entry.
     */
    private class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
    {
        private int spinnerId = -1;

        public SpinnerSelectionListener(int spinnerId)
        {
            this.spinnerId = spinnerId;
        }

        @Override public void onNothingSelected(AdapterView<?> parent) { }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            if(ViewIds.time_start_at_hour_spinner == this.spinnerId)
            {
                // The hour is the position plus 12 when a PM switch exists and is checked.
                // Example: in 12-hour mode position 5 with PM gives 17. In 24-hour mode the
                // switches are null, so position 18 gives 18.
                Integer hour = pos;
                hour += ( null != startAmPmSwitch && startAmPmSwitch.isChecked()) ? 12 : 0;
                entry.setStartHour(hour);
            }
            else if(ViewIds.time_start_at_minute_spinner == this.spinnerId)
            {
                // Position 1 means 30 minutes and every other position means 0, matching the
                // mapping used when the spinner was first set.
                Integer minute = (1 == pos) ? 30 : 0;
                // Only whole and half hours are accepted
                if (minute == 0 || minute == 30)
                    entry.startMinute = minute;
            }
            else if(ViewIds.time_end_at_hour_spinner == this.spinnerId)
            {
                // Uses the same position-to-hour mapping as the start hour branch, with the end
                // AM/PM switch.
                Integer hour = pos;
                hour += (null != endAmPmSwitch && endAmPmSwitch.isChecked()) ? 12 : 0;
                entry.setEndHour(hour);
            }
            else if(ViewIds.time_end_at_minute_spinner == this.spinnerId)
            {
                // Uses the same position-to-minute mapping as the start minute branch, written to
                // endMinute.
                Integer minute = (1 == pos) ? 30 : 0;
                // Only whole and half hours are accepted
                if (minute == 0 || minute == 30)
                    entry.endMinute = minute;
            }
        }
    }
}
