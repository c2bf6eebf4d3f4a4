package AlvaTia;

import java.util.ArrayList;
import java.util.Vector;

final class BulkResultBuilder {
    public static void writeResultInfo(ResultStore resultStore,
                                       ValueMapper[] batchProfiles,
                                       ArrayList<ValueMapper> myErrors) throws Exception {
        if (!resultStore.hasTable("LastResultInfo")) {
            ColumnInfo2 myColumnInfo2 = new ColumnInfo2("_id", 12, 2000);
            resultStore.setColumns(new ColumnInfo2[]{myColumnInfo2});
        }

        for (int i = 0; i < batchProfiles.length; i++) {
            ValueMapper errorProfile = null;

            for (ValueMapper error : myErrors) {
                String errorIndex = error.get("index");

                if (StringUtils.isEqual(i + "", errorIndex)) {
                    errorProfile = error;
                    break;
                }
            }

            ValueMapper profile = ProfileFactory.create();

            if (errorProfile != null) {
                profile.put("Success", "false");
                profile.put("AffectedRows", "0");
                profile.put("ErrorStatusCode", errorProfile.get("code"));
                profile.put("ErrorDescription", errorProfile.get("errmsg"));
            } else {
                profile.put("Success", "true");
                profile.put("AffectedRows", "1");
            }

            profile.put("_id", batchProfiles[i].get("_id"));
            resultStore.addRow("LastResultInfo", profile);
        }
    }

    public static void writeBulkResultInfo(ResultStore resultStore,
                                           ValueMapper[] batchProfiles,
                                           ArrayList<ValueMapper> myErrors,
                                           boolean reuseLastError) throws Exception {
        TableIdentifier myTableIdentifier = TableIdentifier.fromName("LastResultInfo").build();

        if (!resultStore.hasTable("LastResultInfo")) {
            ColumnInfo2 myColumnInfo2 = new ColumnInfo2("_id", 12, 2000);
            ColumnInfo2 columnInfo2 = new ColumnInfo2("Success", 12, 2000);
            ColumnInfo2 columnInfo2a = new ColumnInfo2("AffectedRows", 4, 4);
            ColumnInfo2 columnInfo2b = new ColumnInfo2("ErrorStatusCode", 12, 2000);
            ColumnInfo2 columnInfo2c = new ColumnInfo2("ErrorDescription", 12, 2000);
            ColumnInfo2 columnInfo2d = new ColumnInfo2("ErrorMessage", 12, 2000);
            resultStore.createTable("LastResultInfo", new ColumnInfo2[]{
                    myColumnInfo2, columnInfo2, columnInfo2a, columnInfo2b, columnInfo2d, columnInfo2c});
        }

        ValueMapper matchedError = null;

        for (int i = 0; i < batchProfiles.length; i++) {
            if (!reuseLastError) {
                matchedError = null;
            }

            for (ValueMapper error : myErrors) {
                String errorIndex = error.get("index");

                if (StringUtils.isEqual(i + "", errorIndex)) {
                    matchedError = error;
                    break;
                }
            }

            Vector myVector = new Vector();
            myVector.add(batchProfiles[i].get("_id"));

            if (matchedError != null) {
                myVector.add("false");
                myVector.add("0");
                myVector.add(matchedError.get("code"));
                myVector.add("Bulk operation failed");
                myVector.add(matchedError.get("errmsg"));
            } else {
                myVector.add("true");
                myVector.add("1");
                myVector.add(null);
                myVector.add(null);
                myVector.add(null);
            }

            resultStore.insertRow(myTableIdentifier, myVector);
        }
    }

    public static void fillErrors(int[] updateCount,
                                  Exception[] myErrors,
                                  ArrayList<ValueMapper> myErrorMessages) throws Exception {
        for (int i = 0; i < updateCount.length; i++) {
            ValueMapper myErrorMessage = null;

            if (myErrorMessages != null) {
                for (ValueMapper errorMessage : myErrorMessages) {
                    String errorIndex = errorMessage.get("index");

                    if (StringUtils.isEqual(i + "", errorIndex)) {
                        myErrorMessage = errorMessage;
                        break;
                    }
                }
            }

            if (myErrorMessage != null) {
                myErrors[i] = ErrorMessages.newError("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".",
                        myErrorMessage.get("index"),
                        myErrorMessage.get("code"),
                        myErrorMessage.get("errmsg"));
            } else {
                updateCount[i] = 1;
            }
        }
    }

    public static void reportErrors(WarningCollector warnings, PagedResultSet PagedResultSet, ArrayList<ValueMapper> myErrorMessages)
            throws DriverException {
        while (PagedResultSet.nextRow()) {
            Object dbObject = PagedResultSet.getObject(0);   //index
            Object code = PagedResultSet.getObject(1);  //code
            Object errorMessage = PagedResultSet.getObject(2);  //errmsg
            Object errInfo = PagedResultSet.getObject(3);    //errInfo

            if (errInfo != null) {
                warnings.addWarning(ErrorMessages.format("Error Message: index:{0}, code:{1}, errmsg: \"{2}\", errInfo: \"{3}\".",
                        dbObject,
                        code,
                        errorMessage, errInfo), 0);
            } else {
                warnings.addWarning(ErrorMessages.format("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".",
                        dbObject,
                        code,
                        errorMessage), 0);
            }

            String myErrorMessage = errInfo != null ? ErrorMessages.format("{0}. The detailed JSON info: {1}.", errorMessage, errInfo) : StringUtils.valueOf(errorMessage);
            ValueMapper myErrorProfile = ProfileFactory.create();
            myErrorProfile.put("index", StringUtils.valueOf(dbObject));
            myErrorProfile.put("code", StringUtils.valueOf(code));
            myErrorProfile.put("errmsg", myErrorMessage);
            myErrorMessages.add(myErrorProfile);
        }
    }
}
