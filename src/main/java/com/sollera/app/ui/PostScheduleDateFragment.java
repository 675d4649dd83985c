/*
 * Dialog for choosing when a post is published: it takes a publish-at string and a timezone id,
 * lets the user change the date and time through two picker dialogs, and passes the result to the
 * host activity. mCurrentDate holds the last accepted moment. mTempDate is a scratch copy that
 * each picker result is applied to and checked against the current time, and only values inside
 * the allowed window are copied to mCurrentDate. setButtons then derives mPublishAt and mTimezone
 * from mCurrentDate and refreshes the labels. Errors appear in mErrorView and hide themselves
 * through mHandler after four seconds.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.sollera.app.BaseDialogFragment;
import com.sollera.app.R;
import com.sollera.app.service.TimeFormatter;
import com.sollera.app.util.DialogUtils;

import java.util.Calendar;

import javax.inject.Inject;

public class PostScheduleDateFragment extends BaseDialogFragment
        implements CalendarDatePickerDialog.OnDateSetListener,
        RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PUBLISHAT = "param1";
    private static final String ARG_TIMEZONE = "param2";
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

    private String mPublishAt;
    private String mTimezone;

    private OnScheduleDateSetListener mListener;

    @InjectView(R.id.set_date_btn)
    Button mSetDateBtn;
    @InjectView(R.id.set_time_btn)
    Button mSetTimeBtn;
    @InjectView(R.id.post_schedule_btn)
    Button mScheduleBtn;
    @InjectView(R.id.remove_schedule_btn)
    Button mCancelScheduleBtn;
    @InjectView(R.id.error_msg)
    TextView mErrorView;

    /**
     * Accepted schedule moment; only changed when a picker value passes both range checks.
     */
    private Calendar mCurrentDate;
    /**
     * Working copy that picker results are written into for validation; it is shifted during the
     * check and then reset from mCurrentDate.
     */
    private Calendar mTempDate;
    /**
     * Carries the delayed hide of the error message; its callbacks are cleared on pause and
     * whenever the error is shown or hidden.
     */
    private Handler mHandler;

    @Inject
    TimeFormatter mTimeFormatter;

    public static PostScheduleDateFragment newInstance(String publishAt, String timezone) {
        PostScheduleDateFragment fragment = new PostScheduleDateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PUBLISHAT, publishAt);
        args.putString(ARG_TIMEZONE, timezone);
        fragment.setArguments(args);
        return fragment;
    }

    public PostScheduleDateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholders until onCreateView parses the passed-in publish-at string.
        mCurrentDate = Calendar.getInstance();
        mTempDate = Calendar.getInstance();
        mHandler = new Handler();
        if (getArguments() != null) {
            mPublishAt = getArguments().getString(ARG_PUBLISHAT);
            mTimezone = getArguments().getString(ARG_TIMEZONE);
        }
    }

    /**
     * Recomputes mPublishAt and mTimezone from mCurrentDate, so the schedule button sends the same
     * moment its label shows.
     */
    private void setButtons(){
        mPublishAt = mTimeFormatter.formatPublishAtDate(mCurrentDate);
        mTimezone = mCurrentDate.getTimeZone().getID();

        mSetDateBtn.setText(mTimeFormatter.formatDate(mCurrentDate));
        mSetTimeBtn.setText(mTimeFormatter.formatTime(mCurrentDate));
        mScheduleBtn.setText(getString(R.string.schedule_for,
                mTimeFormatter.formatDateWithTimezone(mPublishAt,mTimezone)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(R.string.schedule_title);
        View view = inflater.inflate(R.layout.fragment_post_schedule_date, container, false);
        ButterKnife.inject(this, view);

        //Parse the original scheduled date into a Calendar Object
        mCurrentDate = mTimeFormatter.parseDateWithTimezone(mPublishAt, mTimezone);
        // Parsed a second time instead of assigning mCurrentDate, because assigning would make
        // both fields the same Calendar, and the picker checks mutate mTempDate before a value is
        // accepted.
        mTempDate = mTimeFormatter.parseDateWithTimezone(mPublishAt, mTimezone);
        setButtons();


        mSetDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getChildFragmentManager();

                // Opens on the accepted date; Calendar.MONTH is zero-based, and onDateSet writes
                // it back with the same base.
                CalendarDatePickerDialog.newInstance(PostScheduleDateFragment.this,
                        mCurrentDate.get(Calendar.YEAR),
                        mCurrentDate.get(Calendar.MONTH),
                        mCurrentDate.get(Calendar.DAY_OF_MONTH))
                        .show(fm, FRAG_TAG_DATE_PICKER);
            }
        });

        mSetTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getChildFragmentManager();

                // The 24-hour flag follows the device's clock setting.
                RadialTimePickerDialog.newInstance(PostScheduleDateFragment.this,
                        mCurrentDate.get(Calendar.HOUR_OF_DAY),
                        mCurrentDate.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity().getApplicationContext())
                        ).show(fm, FRAG_TAG_TIME_PICKER);
            }
        });

        // Post and Cancel Buttons
        mScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click does nothing and the dialog stays open.
                if (mListener != null) {
                    mListener.onScheduled(mPublishAt, mTimezone);
                    dismissAllowingStateLoss();
                }
            }
        });
        mCancelScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // A null date tells the listener to remove the schedule; the timezone is still
                    // sent.
                    mListener.onScheduled(null, mTimezone);
                    dismissAllowingStateLoss();
                }
            }
        });


        return view;
    }

    public void onButtonPressed(String date, String timezone) {
        if (mListener != null) {
            mListener.onScheduled(date, timezone);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending auto-hide so it does not run while the fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnScheduleDateSetListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        try {
            mListener = (OnScheduleDateSetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnScheduleDateSetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detaching take no action.
        mListener = null;
    }

    @Override
    public void onStart() {
        // Applies the shared dialog styling
        super.onStart();
        DialogUtils.setStyle(getDialog());
    }

    /**
     * Each comparison uses a fresh current time. A moment equal to now counts as valid. Only year,
     * month and day change here, so the time of day stays from mTempDate.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog calendarDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        mTempDate.set(Calendar.YEAR,year);
        mTempDate.set(Calendar.MONTH,monthOfYear);
        mTempDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

        //check that schedule is not set in the past or too far into future
        if (mTempDate.getTime().compareTo(Calendar.getInstance().getTime())<0) {
            // This schedule is in the past!
            showError(R.string.date_in_past);
        } else {
            //Users can't schedule more than 3 months ahead
            //Have to use tempDate here as $Calendar.add doesn't return an object.
            mTempDate.add(Calendar.MONTH, -3);
            // Shifting back three months and comparing with now rejects dates more than three
            // months ahead. With now on 10 Jan, 15 Apr becomes 15 Jan, which is after now, so it
            // is rejected; 5 Apr becomes 5 Jan and is accepted.
            if (mTempDate.getTime().compareTo(Calendar.getInstance().getTime()) > 0) {
                // This schedule is too far in the future!
                showError(R.string.date_limit_exceeded);
            } else {
                // Removes any earlier error, together with its pending timer, once the value is
                // accepted.
                hideError();
                //Copy that date over to CurrentDate
                mCurrentDate.set(Calendar.YEAR, year);
                mCurrentDate.set(Calendar.MONTH, monthOfYear);
                mCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                //Just in case, set temp and original match
                mTempDate.setTime(mCurrentDate.getTime());

                // Labels and the outgoing publish-at string change only on this accepted path.
                setButtons();
            }
        }
    }

    /**
     * Undoes the partial picker change in mTempDate, including the three-month shift. It replaces
     * any pending hide, so a repeated error restarts the 4000 ms timer.
     */
    private void showError(int stringResourceId) {
        mTempDate.setTime(mCurrentDate.getTime());
        mHandler.removeCallbacksAndMessages(null);
        mErrorView.setText(stringResourceId);
        mErrorView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideError();
            }
        }, 4000);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again as the listener on any picker that the child
        // FragmentManager still holds under its tag, such as one restored after recreation, so its
        // result reaches onDateSet or onTimeSet.
        CalendarDatePickerDialog calendarDatePickerDialog = (CalendarDatePickerDialog) getChildFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
        if (calendarDatePickerDialog != null) {
            calendarDatePickerDialog.setOnDateSetListener(this);
        }
        RadialTimePickerDialog rtpd = (RadialTimePickerDialog) getChildFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
        if (rtpd != null) {
            rtpd.setOnTimeSetListener(this);
        }
    }
    /**
     * Uses the same past and three-month checks as onDateSet; only hour and minute change, and the
     * date stays from mTempDate.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog radialTimePickerDialog, int hourOfDay, int minute) {
        mTempDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTempDate.set(Calendar.MINUTE, minute);

        //check that schedule is not set in the past or too far into future
        if (mTempDate.getTime().compareTo(Calendar.getInstance().getTime()) < 0) {
            // This schedule is in the past!
            showError(R.string.date_in_past);
        } else {
            //Users can't schedule more than 3 months ahead
            //Have to use tempDate here as $Calendar.add doesn't return an object.
            mTempDate.add(Calendar.MONTH, -3);
            // As with dates, a time that lands more than three months ahead after the shift is
            // rejected, and showError restores mTempDate.
            if (mTempDate.getTime().compareTo(Calendar.getInstance().getTime()) > 0) {
                // This schedule is too far in the future!
                showError(R.string.date_limit_exceeded);
            } else {
                hideError();
                //Copy that date over to CurrentDate
                mCurrentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCurrentDate.set(Calendar.MINUTE, minute);
                //Just in case, set temp and original match
                mTempDate.setTime(mCurrentDate.getTime());

                setButtons();
            }
        }

    }

    /**
     * Also cancels the pending delayed hide, so a manual hide leaves no stale callback.
     */
    private void hideError() {
        mHandler.removeCallbacksAndMessages(null);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the chosen schedule date and timezone.
     */
    public interface OnScheduleDateSetListener {
        /**
         * scheduledDate is the string built by setButtons, or null when the user removes the
         * schedule.
         */
        public void onScheduled(String scheduledDate, String timezone);
    }

}
