/*
 * Adds an obj list of DbRecordInfoObj entries to the inherited BaseJson result fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class DbRecordsJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<DbRecordInfoObj> obj;

}
