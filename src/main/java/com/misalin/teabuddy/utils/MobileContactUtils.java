/*
 * Collects each phone-number row of the device contacts as a MobileContact. getPhone() queries
 * only the display name and number columns, skips rows with no number, strips spaces and dashes,
 * and closes the cursor on every exit.
 */
package com.misalin.teabuddy.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.misalin.teabuddy.object.MobileContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录（需要 READ_CONTACTS 权限）
 */
public class MobileContactUtils {
    private Context context;

    public MobileContactUtils(Context context) {
        this.context = context;
    }

    /**
     * One entry per phone number, with spaces and dashes taken out of the number. Returns an empty
     * list when the contacts cannot be read.
     */
    public List<MobileContact> getPhone() {
        List<MobileContact> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // A null cursor means the provider gave no result, so the empty list is returned.
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order, name then number. A contact with
                // two numbers yields two entries, and duplicates are kept.
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // For example "12 34-56" becomes "123456"; other characters, such as a leading +,
                // are kept.
                number = number.replace(" ", "").replace("-", "");
                contacts.add(new MobileContact(number, name));
            }
        } catch (SecurityException e) {
            // no READ_CONTACTS permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
