/*
 * Holds three password settings for the device admin. It caches them in memory, stores them in the
 * private SharedPreferences file APP_PREF, and pushes them to DevicePolicyManager in
 * configurePolicy. A value of -1 means unset, from both the constructor and readFromLocal.
 * configurePolicy needs saveToLocal or readFromLocal to have set the quality to an index from 0 to
 * 5. The nested PolicyAdmin is the device admin component, and it clears APP_PREF when the admin
 * is disabled.
 */
package com.renredor.scheduler;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Policy {
    private Context mContext;

    private ComponentName mPolicyAdmin;
    private DevicePolicyManager mDPM;

    private static final String APP_PREF = "APP_PREF";
    private static final String KEY_PASSWORD_LENGTH = "PW_LENGTH";
    private static final String KEY_PASSWORD_QUALITY = "PW_QUALITY";
    private static final String KEY_PASSWORD_MIN_UPPERCASE = "PW_MIN_UPPERCASE";

    /**
     * The stored quality is an index into this array, not a DevicePolicyManager constant: 0
     * selects unspecified and 5 selects complex.
     */
    static final int[] PASSWORD_QUALITY_VALUES = new int[] {
            DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,
            DevicePolicyManager.PASSWORD_QUALITY_SOMETHING,
            DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,
            DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC,
            DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC,
            DevicePolicyManager.PASSWORD_QUALITY_COMPLEX,
    };

    private int mPasswordQuality;
    private int mPasswordLength;
    private int mPasswordMinUpperCase;

    public static final int REQUEST_ADD_DEVICE_ADMIN = 1;

    public Policy(Context context) {
        mContext = context;
        // -1 marks a value as unset, as readFromLocal does.
        mPasswordQuality = -1;
        mPasswordLength = -1;
        mPasswordMinUpperCase = -1;
        mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mPolicyAdmin = new ComponentName(context, PolicyAdmin.class);
    }

    public void saveToLocal(int pwQuality, int pwLength, int pwMinUpperCase) {
        SharedPreferences preferences = mContext.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only values that differ from the in-memory ones are written.
        if (mPasswordQuality != pwQuality) {
            editor.putInt(KEY_PASSWORD_QUALITY, pwQuality);
            mPasswordQuality = pwQuality;
        }
        if (mPasswordLength != pwLength) {
            editor.putInt(KEY_PASSWORD_LENGTH, pwLength);
            mPasswordLength = pwLength;
        }

        if (mPasswordMinUpperCase != pwMinUpperCase) {
            editor.putInt(KEY_PASSWORD_MIN_UPPERCASE, pwMinUpperCase);
            mPasswordMinUpperCase = pwMinUpperCase;
        }
        // commit writes synchronously and runs even when no value changed.
        editor.commit();
    }

    public void readFromLocal() {
        SharedPreferences preferences = mContext.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        // A missing key gives -1, the same unset value the constructor uses.
        mPasswordQuality = preferences.getInt(KEY_PASSWORD_QUALITY, -1);
        mPasswordLength = preferences.getInt(KEY_PASSWORD_LENGTH, -1);
        mPasswordMinUpperCase = preferences.getInt(KEY_PASSWORD_MIN_UPPERCASE, -1);
    }

    public int getPasswordQuality() {
        return mPasswordQuality;
    }

    public int getPasswordLength() {
        return mPasswordLength;
    }

    public int getPasswordMinUpperCase() {
        return mPasswordMinUpperCase;
    }

    public ComponentName getPolicyAdmin() {
        return mPolicyAdmin;
    }

    public boolean isAdminActive() {
        return mDPM.isAdminActive(mPolicyAdmin);
    }

    public boolean isActivePasswordSufficient() {
        return mDPM.isActivePasswordSufficient();
    }

    public boolean isDeviceSecured() {
        // Both must hold: this admin is active and the current password meets the configured
        // policy.
        return (isAdminActive() && isActivePasswordSufficient());
    }

    public void configurePolicy() {
        // The quality is used as an index: 2 selects PASSWORD_QUALITY_NUMERIC. Any value outside 0
        // to 5, -1 included, throws ArrayIndexOutOfBoundsException.
        mDPM.setPasswordQuality(mPolicyAdmin, PASSWORD_QUALITY_VALUES[mPasswordQuality]);
        mDPM.setPasswordMinimumLength(mPolicyAdmin, mPasswordLength);
        // setPasswordMinimumUpperCase exists only from API 11, so the call is guarded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mDPM.setPasswordMinimumUpperCase(mPolicyAdmin, mPasswordMinUpperCase);
        }
    }

    public static class PolicyAdmin extends DeviceAdminReceiver {
        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);

            SharedPreferences preferences = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
            // Every key in APP_PREF is removed, so a later readFromLocal gives -1 for all three
            // values.
            preferences.edit().clear().commit();
        }
    }
}
