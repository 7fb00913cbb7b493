/*
 * Wraps Parse Cloud function calls for creating and joining groups, fetching a group's codes,
 * paged object queries and batched saves. The instance is created statically when the class loads.
 * Group calls turn ParseException into ModelException and check reply strings with asString, which
 * rejects missing, non-string and empty values, or asOptionalString, which turns those into null.
 * An invalid-session error during a query starts a background re-login guarded by loginPending.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Handles interaction with the cloud
class CloudGateway {
    private static final CloudGateway instance;
    private final String serviceName;
    /**
     * True while a login started by refreshSession is outstanding; only LoginDoneListener resets
     * it.
     */
    boolean loginPending;

    static {
        instance = new CloudGateway();
    }

    CloudGateway() {
        serviceName = "CloudService";
        loginPending = false;
    }

    public static CloudGateway getInstance() { return instance; }

    private void refreshSession() {
        // Returns early while a login is pending, so repeated invalid-session errors do not each
        // start a new login.
        if (loginPending) return;

        loginPending = true;

        ParseUser.logInInBackground("RefreshUser", "x", new LoginDoneListener(this));
    }

    /**
     * For example, 1201 objects become three saveAll calls of 500, 500 and 201, and an empty list
     * makes no call. If one batch throws, later batches are not attempted and earlier ones are not
     * undone.
     */
    void saveAll(List<ParseObject> list) throws ParseException {
        if (list == null) return;

        for (List<ParseObject> page : partition(list, 500)) {
            // Save in batches of 500
            ParseObject.saveAll(page);
        }
    }

    GroupCodes joinGroup(String code) throws ModelException {
        if (code == null || code.length() == 0) throw new IllegalArgumentException("No code supplied");

        HashMap<String,Object> params = new HashMap<>();
        params.put("code", code);

        try {
            // The cloud function accepts any form of the group's code. The reply must hold
            // objectId and shortCode; the longer codes may come back null.
            Map<String,Object> rawCodes = (Map<String,Object>) ParseCloud.callFunction("joinGroupWithAnyCode", params);

            String internalId = asString(rawCodes.get("objectId"));
            String shortCode = asString(rawCodes.get("shortCode"));
            String longCode = asOptionalString(rawCodes.get("longCode"));
            String partialCode = asOptionalString(rawCodes.get("extendedShortCode"));

            return new GroupCodes(shortCode, partialCode, longCode, internalId);
        }
        catch (ParseException e) {
            // Only this exact server message counts as an invalid code, and any other Parse
            // failure is reported as a network failure. A ModelException from asString is not
            // caught here.
            if ("Access denied: invalid code".equals(e.getMessage())) {
                throw ModelException.invalidCode();
            }
            else {
                throw ModelException.networkFailure();
            }
        }
    }

    QueryResult queryObjects(String className, String group, Date minDate) throws ParseException {
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("className", className);
        params.put("group", group);
        params.put("minDate", minDate);
        // Page size; it must match the 1000 used in the skip step and the loop test below.
        params.put("limit", 1000);

        List<ParseObject> aggregateResults = new ArrayList<>();
        Date serverDate = null;
        // Loop to run paged queries and aggregate results
        int skip = 0;
        int dataSize = 0;
        do {
            params.put("skip", skip);

            Log.v(serviceName, "Perform query (skip: " + Integer.toString(skip) + ")");

            try {
                Map<String, Object> results = (Map<String, Object>) ParseCloud.callFunction("findObjects", params);

                List<ParseObject> pageObjects = (List<ParseObject>) results.get("results");
                if (pageObjects == null) {
                    pageObjects = new ArrayList<>();
                }

                // The server time is taken from the first page only.
                if (skip == 0) {
                    serverDate = (Date) results.get("serverDate");
                }

                dataSize = pageObjects.size();
                aggregateResults.addAll(pageObjects);
            }
            catch (ParseException e) {
                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    Log.w(serviceName, "Session token invalid");
                    // The re-login runs in the background and the error is still rethrown, so this
                    // call fails regardless.
                    refreshSession();
                }

                throw e;
            }

            skip += 1000;
        } while (dataSize == 1000);

        // Remove duplicate objects from list
        Set<String> globalIds = new HashSet<>();
        List<ParseObject> uniquePageObjects = new ArrayList<>();
        for (ParseObject o : aggregateResults) {
            String globalId = o.getString("GlobalId");
            // Keeps the first object seen for each GlobalId. Objects without a GlobalId are all
            // kept, because the null test passes before the set is checked.
            if (globalId == null || !globalIds.contains(globalId)) {
                globalIds.add(globalId);
                uniquePageObjects.add(o);
            }
        }

        QueryResult result = new QueryResult(serverDate, uniquePageObjects);
        return result;
    }

    private String asString(Object val) throws ModelException {
        // Null and non-String values fail the same test; an empty string fails with its own
        // message.
        if ((val == null) || !(val instanceof String)) throw ModelException.internal("Could not parse response");

        String str = (String)val;
        if (str.length() == 0) throw ModelException.internal("Received empty string");

        return str;
    }

    private String asOptionalString(Object val) {
        try {
            return asString(val);
        }
        catch (ModelException e) {
            return null;
        }
    }

    GroupCodes fetchCodes(String groupId) throws ModelException {

        // Map value expected by cloud function
        Map<String,String> params = Collections.singletonMap("group", groupId);

        Map<String,Object> rawCodes = null;

        try {
            rawCodes = ParseCloud.callFunction("fetchCodes", params);
        }
        catch (ParseException e) {
            // Unlike joinGroup, the Parse exception is kept as the cause.
            throw ModelException.networkFailure(e);
        }

        // Expect 3 string values to be returned
        String shortCode = asString(rawCodes.get("shortCode"));
        // Only shortCode is required here; the other two become null if missing or empty.
        String extendedShortCode = asOptionalString(rawCodes.get("extendedShortCode"));
        String longCode = asOptionalString(rawCodes.get("longCode"));

        GroupCodes codes = new GroupCodes(shortCode, extendedShortCode, longCode, groupId);
        return codes;
    }

    GroupCodes createGroup() throws ModelException {
        HashMap<String,Object> params = new HashMap<>();

        HashMap<String,Object> data = null;
        try {
            data = (HashMap<String,Object>)ParseCloud.callFunction("createGroup", params);
        }
        catch (ParseException e) {
            Log.w(serviceName, "Cloud function failed", e);
            throw ModelException.networkFailure(e);
        }

        // Unlike fetchCodes and joinGroup, all four values are required, and the short code comes
        // from the key "code".
        String shortCode = asString(data.get("code"));
        String fullCode = asString(data.get("extendedShortCode"));
        String longCode = asString(data.get("longCode"));
        String objectId = asString(data.get("objectId"));

        GroupCodes codes = new GroupCodes(shortCode, fullCode, longCode, objectId);

        return codes;
    }

    /**
     * Splits the list into consecutive copies of at most partitionSize items, with a shorter last
     * one. For example, 1201 items at size 500 give ranges 0–500, 500–1000 and 1000–1201.
     * partitionSize must be positive, or index never advances.
     */
    private  <O> List< List<O> > partition(List<O> list, int partitionSize) {
        List< List<O> > partitions = new ArrayList<>();

        int index = 0;
        int length = list.size();
        while (index < length) {
            int endIndex = Math.min(length, index + partitionSize);
            List<O> sublist = new ArrayList<>(list.subList(index, endIndex));
            partitions.add(sublist);

            index = endIndex;
        }

        return partitions;
    }

    /**
     * Code forms of one group plus its object id. The extended and long codes may be null when
     * built by joinGroup or fetchCodes.
     */
    class GroupCodes {
        private String shortCode;
        private String extendedShortCode;
        private String longCode;
        private String objectId;

        String getExtendedShortCode() {
            return extendedShortCode;
        }

        String getLongCode() {
            return longCode;
        }

        String getObjectId() {
            return objectId;
        }

        String getShortCode() {
            return shortCode;
        }

        GroupCodes(String shortCode, String extendedShortCode, String longCode, String objectId) {
            this.shortCode = shortCode;
            this.extendedShortCode = extendedShortCode;
            this.longCode = longCode;
            this.objectId = objectId;
        }
    }

    /**
     * Deduplicated query objects plus the first page's server time, which is null if that page
     * carried none.
     */
    class QueryResult {
        private List<ParseObject> objects;
        private Date serverDate;


        List<ParseObject> getObjects() {
            return objects;
        }

        Date getServerDate() {
            return serverDate;
        }

        QueryResult(Date serverDate, List<ParseObject> objects) {
            this.serverDate = serverDate;
            this.objects = objects;
        }
    }
}
