/*
 * Holds the edge-analytic setup for one camera as two JSON trees and keeps them in step with the
 * server. dataMap holds definitions keyed by camera hash; each has an "analytics" object whose
 * "analytic" array describes fields, zones and options. rootJson holds the current values, one
 * section per analytic type key. FilterData and createField turn definitions into GalreRoField
 * wrappers, and getValue/setValue read and write the matching value by type key and field name.
 * GalreRoRequestTask sends GET or PUT for cameraId and reports back through listenerRef, which
 * each finished task clears. HardwareEventsTask and ClassificationsTask fill TimelineActivity's
 * static filter lists from XML and then call their TimelineFragment.
 */
package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.util.ParamMap;
import app.util.AppUtils;
import app.edge.callback.GalreRoListener;
import app.edge.callback.GalreRoResultDispatcher;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.StringRes;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.playback.timeline.TimelineFragment;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption;

import app.util.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The manager passes itself as the GalreRoListener of its own request tasks, and
 * GalreRoRequestTask.onPostExecute casts that listener back to this class to reach listenerRef.
 */
public class GalreRoManager implements GalreRoListener {

    /**
     * Callbacks for a load (GET) and a save (PUT). On failure onPostExecute calls them with false
     * on the main thread; on success the response goes to GalreRoResultDispatcher instead. They
     * are held only through the weak listenerRef, so the listener is not kept alive by the
     * manager.
     */
    public interface ResultListener {
        public void onGetResult(boolean success);
        public void onPutResult(boolean success);
    }


    /**
     * Wraps one analytic definition object. It is an inner class because getFields needs
     * GalreRoManager.this for createField. Every getter reads json again on each call, so nothing
     * here is cached.
     */
    public class FilterData {

        public org.json.JSONObject json;

        public FilterData(org.json.JSONObject jsonData) {
            json = jsonData;
        }

        /**
         * Maps the definition's "type" string to an AnalyticType; a missing or unknown string
         * gives NONE, e.g. {"type":"fog"} gives FOG and {"type":"x"} gives NONE. The strings must
         * match typeKey, which turns the type back into the rootJson section key.
         */
        public AnalyticType getType() {
            AnalyticType analyticType = AnalyticType.NONE;
            String fieldType = JsonUtils.getStringOrNull(json, "type");
            Log.e("fieldType=>",fieldType+"=>"+json.toString()+"");
            if(fieldType != null) {
                if (fieldType.equals("motion"))
                    analyticType = AnalyticType.MOTION;
                else if (fieldType.equals("iva"))
                    analyticType = AnalyticType.IVA;
                else if  (fieldType.equals("tampering"))
                    analyticType = AnalyticType.TAMPERING;
                else if  (fieldType.equals("sound"))
                    analyticType = AnalyticType.SOUND;
                else if (fieldType.equals("audio"))
                    analyticType = AnalyticType.AUDIO;
                else if (fieldType.equals("defocus"))
                    analyticType = AnalyticType.DEFOCUS;
                else if (fieldType.equals("fog"))
                    analyticType = AnalyticType.FOG;
                else if (fieldType.equals("shock"))
                    analyticType = AnalyticType.SHOCK;
                else if (fieldType.equals("auto"))
                    analyticType = AnalyticType.AUTO;
                else if (fieldType.equals("face"))
                    analyticType = AnalyticType.FACE;
                else if (fieldType.equals("alarm"))
                    analyticType = AnalyticType.ALARM;
            }
            return analyticType;
        }

        /**
         * An absent "color" gives 0, a fully transparent black; a present one goes through
         * Color.parseColor, so "#FF0000" gives 0xFFFF0000 and an unknown name throws
         * IllegalArgumentException.
         */
        public int getColor() {
            int color = 0;
            String fieldColor = JsonUtils.getStringOrNull(json, "color");
            if(fieldColor != null) {
                color = Color.parseColor(fieldColor);
            }
            return color;
        }

        public String getLabel() {
            return JsonUtils.getStringOrNull(json, "label");
        }

        /**
         * Builds new wrappers on each call from the "field" array, using this analytic's type so
         * getValue later finds the right rootJson section. Entries without a "type" string make
         * createField return null and are skipped, and no "field" key gives an empty list.
         */
        public List<GalreRoField> getFields() {
            List<GalreRoField> result = new ArrayList<GalreRoField>();
            String key = "field";
            if(json.has(key)) {
                org.json.JSONArray fields = JsonUtils.getArrayOrNull(json, key);
                for(int i = 0; i < fields.length(); ++i) {
                    GalreRoField field = createField(GalreRoManager.this, getType(), JsonUtils.getObjectAt(fields, i));
                    if(field != null) {
                        result.add(field);
                    }
                }
            }
            return result;
        }

        /**
         * Returns the first field whose kind matches, or null. Because getFields rebuilds the
         * list, each call returns a new wrapper, and an area's cached zones are not shared between
         * calls.
         */
        public GalreRoField findField(FieldKind fieldKind) {
            List<GalreRoField> fields = getFields();
            for(GalreRoField field : fields) {
                if(field.getKind() == fieldKind)
                    return field;
            }
            return null;
        }

        /**
         * Gives the rootJson section key, e.g. "motion" for MOTION, and null for NONE.
         */
        @Override
        public String toString() {
            return typeKey(getType());
        }

        /**
         * Lowercases the definition's "label" the same way getFilters does before matching it
         * against camera capabilities.
         */
        public String getLowerLabel() {
            return getLabel().toLowerCase();
        }

    }

    /**
     * One field definition together with the analytic type it belongs to. The type selects the
     * rootJson section, and the "name" in json selects the key inside it. The class is Parcelable
     * so fields can be passed between Android components.
     */
    public static class GalreRoField implements Parcelable {
        public org.json.JSONObject json;
        public AnalyticType type;

        /**
         * Reads in the same order writeToParcel writes: type ordinal first, then the JSON text. If
         * the text does not parse, the exception is swallowed and json stays null.
         */
        public GalreRoField(Parcel in) {
            type = AnalyticType.values()[in.readInt()];
            try {
                json = new org.json.JSONObject(in.readString());
            } catch (Exception ee) {}
        }

        /**
         * Always rebuilds the base class, so an area or list field that goes through a parcel
         * comes back as a plain GalreRoField with the same json.
         */
        public static final Creator<GalreRoField> CREATOR = new Creator<GalreRoField>() {
            @Override
            public GalreRoField createFromParcel(Parcel in) {
                return new GalreRoField(in);
            }

            @Override
            public GalreRoField[] newArray(int size) {
                return new GalreRoField[size];
            }
        };

        public GalreRoField(AnalyticType fieldType, org.json.JSONObject fieldJson) {
            type = fieldType;
            json = fieldJson;
        }

        /**
         * Maps the definition's "type" string to a FieldKind, e.g. "multilist" gives
         * LIST_MULTI_SELECT and "ordered_list" gives ORDERED_LIST; a missing or unknown type gives
         * NONE. createField reads the same string but picks a subclass only for "area", "list" and
         * "multilist".
         */
        public FieldKind getKind() {
            FieldKind fieldKind = FieldKind.NONE;
            String fieldType = JsonUtils.getStringOrNull(json, "type");
            if(fieldType != null) {
                if(fieldType.equals("checkbox"))
                    fieldKind = FieldKind.CHECKBOX;
                else if(fieldType.equals("range"))
                    fieldKind = FieldKind.RANGE;
                else if(fieldType.equals("list"))
                    fieldKind = FieldKind.LIST;
                else if(fieldType.equals("multilist"))
                    fieldKind = FieldKind.LIST_MULTI_SELECT;
                else if(fieldType.equals("ordered_list"))
                    fieldKind = FieldKind.ORDERED_LIST;
                else if(fieldType.equals("hidden"))
                    fieldKind = FieldKind.HIDDEN;
                else if(fieldType.equals("area"))
                    fieldKind = FieldKind.AREA;
                else if(fieldType.equals("button"))
                    fieldKind = FieldKind.BUTTON;
            }
            return fieldKind;
        }

        /**
         * The key under which this field's value sits in its rootJson section; getValue and
         * setValue look it up there.
         */
        public String getName() {
            return JsonUtils.getStringOrNull(json, "name");
        }

        public String getLabel() {
            return JsonUtils.getStringOrNull(json, "label");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor: the ordinal first, then the JSON text. The type
         * is stored by ordinal, which is why AnalyticType may only grow at its end.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(type.ordinal());
            parcel.writeString(json.toString());
        }
    }

    /**
     * Created by createField for "list" and "multilist" definitions. It is an inner class so each
     * instance is tied to the manager that built it.
     */
    public class GalreRoField_List extends GalreRoField {

        public GalreRoField_List(AnalyticType fieldType, org.json.JSONObject fieldJson) {
            super(fieldType, fieldJson);

        }

        public ArrayList<GalreRoField> items = null;

        /** The manager this field belongs to. */
        public final GalreRoManager manager = GalreRoManager.this;

    }

    /**
     * One entry of an area's "zone" definition array. getRect reads the rectangle from this
     * definition, while GalreRoField_Area.getZoneRect reads the current value.
     */
    public class GalreRoField_Zone extends GalreRoField {
        public GalreRoField_Zone(AnalyticType fieldType, org.json.JSONObject zoneJson) {
            super(fieldType, zoneJson);
        }

        /**
         * Gives null if any of x0, y0, x1, y1 is missing. Otherwise it builds Rect(left=x0,
         * top=y0, right=x1, bottom=y1), e.g. 10, 20, 110, 80 gives a 100 by 60 rectangle.
         */
        public Rect getRect() {
            Integer x0 = JsonUtils.getIntegerOrNull(json, "x0");
            Integer y0 = JsonUtils.getIntegerOrNull(json, "y0");
            Integer x1 = JsonUtils.getIntegerOrNull(json, "x1");
            Integer y1 = JsonUtils.getIntegerOrNull(json, "y1");
            return x0 == null || y0 == null || x1 == null || y1 == null ? null : new Rect(x0, y0, x1, y1);
        }

        /**
         * Same rule as FilterData.getColor: no "color" gives 0, and a present value is parsed by
         * Color.parseColor.
         */
        public int getColor() {
            int color = 0;
            String fieldColor = JsonUtils.getStringOrNull(json, "color");
            if(fieldColor != null) {
                color = Color.parseColor(fieldColor);
            }
            return color;
        }

    }

    /**
     * Zone definitions come from the "zone" array in json. Zone values (rectangle and "enabled")
     * live in rootJson as an array under this area's name. Index i of the definition list pairs
     * with index i of the value array, and that index is the zoneId used by every method here.
     */
    public class GalreRoField_Area extends GalreRoField {

        public GalreRoField_Area(AnalyticType fieldType, org.json.JSONObject fieldJson) {
            super(fieldType, fieldJson);
        }

        public ArrayList<GalreRoField_Zone> zones = null;

        /** The manager this field belongs to. */
        public final GalreRoManager manager = GalreRoManager.this;
        /**
         * Built once on first call and cached in zones, so later edits to json are not reflected.
         * A missing "zone" array gives an empty list, and each zone keeps the area's analytic
         * type.
         */
        public List<GalreRoField_Zone> getZones() {
            if(zones == null) {
                zones = new ArrayList<GalreRoField_Zone>();
                org.json.JSONArray fieldZones = JsonUtils.getArrayOrNull(json, "zone");
                if(fieldZones != null) {
                    for (int i = 0; i < fieldZones.length(); ++i) {
                        GalreRoField_Zone zone = new GalreRoField_Zone(type, JsonUtils.getObjectAt(fieldZones, i));
                        zones.add(zone);
                    }
                }
            }
            return zones;
        }

        /**
         * Reads the value array through the shared getInstance() manager with no sub-field, i.e.
         * from rootJson section[areaName]. It returns the entry at zoneId, or null when zoneId is
         * past the end of the array.
         */
        public org.json.JSONObject getZone(int zoneId) {
            org.json.JSONObject result = null;
            GalreRoManager mgr = GalreRoManager.getInstance();
            org.json.JSONArray zones = (org.json.JSONArray)mgr.getValue(this, null, 0);
            if(zoneId < zones.length()) {
                result = JsonUtils.getObjectAt(zones, zoneId);
            }
            return result;
        }

        /**
         * Sets "enabled" on the zone object, copies the value array, puts the zone back at zoneId
         * and hands the copy to setValue. The area's key in rootJson then refers to the new array.
         * setValue writes only if the area's name is already a key in its section.
         */
        public void setZoneEnabled(int zoneId, boolean enabled) {
            org.json.JSONObject zone = getZone(zoneId);
            JsonUtils.putValue(zone, "enabled", enabled);
            GalreRoManager mgr = GalreRoManager.this;
            org.json.JSONArray zones = JsonUtils.copyArray((org.json.JSONArray)mgr.getValue(this, null, 0));
            JsonUtils.setObjectAt(zones, zoneId, zone);
            mgr.setValue(this, zones, null, 0);
        }

        /**
         * Reads "enabled" from the zone's value entry in rootJson, not from its definition.
         */
        public boolean isZoneEnabled(int zoneId) {
            org.json.JSONObject zone = getZone(zoneId);
            return JsonUtils.getBoolean(zone, "enabled");
        }

        /**
         * A zone can be drawn and edited when the analytic defines it (its bounds) and the loaded
         * values hold an entry for it (its rectangle). Before the values arrive no zone exists.
         */
        public boolean hasZone(int zoneId) {
            GalreRoManager mgr = GalreRoManager.getInstance();
            if (zoneId < 0 || zoneId >= getZones().size() || mgr.rootJson == null) return false;
            Object zones = mgr.getValue(this, null, 0);
            return zones instanceof org.json.JSONArray && zoneId < ((org.json.JSONArray) zones).length();
        }

        /**
         * Reads the rectangle from the value entry in rootJson. Each coordinate is cast to
         * Integer, and the result is null if any of the four is missing. Example: x0=5, y0=5,
         * x1=50, y1=40 gives Rect(5, 5, 50, 40).
         */
        public Rect getZoneRect(int zoneId) {
            org.json.JSONObject zone = getZone(zoneId);
            Integer x0 = (Integer)JsonUtils.getRawValue(zone, "x0");
            Integer y0 = (Integer)JsonUtils.getRawValue(zone, "y0");
            Integer x1 = (Integer)JsonUtils.getRawValue(zone, "x1");
            Integer y1 = (Integer)JsonUtils.getRawValue(zone, "y1");
            return x0 != null && y0 != null && x1 != null && y1 != null ?
                    new Rect(x0, y0, x1, y1) : null;
        }

        /**
         * Wraps the sub-field definitions under the zone definition's "field" array with the
         * area's analytic type. An out-of-range zoneId or a missing array gives an empty list, and
         * entries without a type are skipped.
         */
        public List<GalreRoField> getZoneFields(int zoneId) {
            List<GalreRoField> result = new ArrayList<GalreRoField>();
            if(zoneId < getZones().size()) {
                org.json.JSONArray fields = JsonUtils.getArrayOrNull(getZones().get(zoneId).json, "field");
                for(int i = 0; fields != null && i < fields.length(); ++i) {
                    GalreRoField field = createField(GalreRoManager.this, type, JsonUtils.getObjectAt(fields, i));
                    if(field != null) {
                        result.add(field);
                    }
                }
            }
            return result;
        }

        /**
         * Maps the Rect back the way getZoneRect reads it: left to x0, top to y0, right to x1 and
         * bottom to y1. Rect(10, 20, 110, 80) stores x0=10, y0=20, x1=110, y1=80. It then writes
         * the array back with the same copy-and-set steps as setZoneEnabled.
         */
        public void setZoneRect(int zoneId, Rect zoneRect) {
            org.json.JSONObject zone = getZone(zoneId);
            JsonUtils.putValue(zone, "x0", zoneRect.left);
            JsonUtils.putValue(zone, "y0", zoneRect.top);
            JsonUtils.putValue(zone, "x1", zoneRect.right);
            JsonUtils.putValue(zone, "y1", zoneRect.bottom);

            GalreRoManager mgr = GalreRoManager.this;
            org.json.JSONArray zones = JsonUtils.copyArray((org.json.JSONArray)mgr.getValue(this, null, 0));
            JsonUtils.setObjectAt(zones, zoneId, zone);
            mgr.setValue(this, zones, null, 0);
        }
    }

    /**
     * The control a field definition asks for, as decided by GalreRoField.getKind; NONE stands for
     * a missing or unknown "type".
     */
    public static enum FieldKind {
        NONE,
        CHECKBOX,
        RANGE,
        ORDERED_LIST,
        HIDDEN,
        AREA,
        BUTTON,
        LIST,
        LIST_MULTI_SELECT,
    };

    /**
     * Ordinals are written into parcels by GalreRoField, so add new values at the end only.
     * Each value except NONE must also get its string in getType and typeKey.
     */
    public static enum AnalyticType {
        NONE,
        MOTION,
        IVA,
        TAMPERING,
        SOUND,
        AUDIO,
        DEFOCUS,
        FOG,
        SHOCK,
        AUTO,
        FACE,
        ALARM
    }

    /**
     * One GET or PUT exchange with the edge-analytic endpoint. It is an inner class because getUrl
     * reads the manager's cameraId and getBody reads rootJson.
     */
    public class GalreRoRequestTask extends HttpRequestTask {

        public class Response extends ApiResponse {
            public org.json.JSONObject json;
        }

        public GalreRoListener listener;
        public String requestType;
        public AnalyticType fieldType;

        public GalreRoRequestTask(GalreRoListener resultListener, AnalyticType fieldTarget, String reqType) {
            super(0);
            listener = resultListener;
            fieldType = fieldTarget;
            requestType = reqType;
            // The task starts from inside the constructor, so listener, fieldType and requestType
            // are assigned above it. getUrl, getBody and getMethod read them. It runs on the pool,
            // not behind the serial queue that a live MJPEG stream of the same screen holds.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }

        /**
         * Fills the EDGE_ANALYTIC_URL format string with the host first and the camera id second.
         * It needs CameraSessionController.instance to hold a context, and it reads cameraId when
         * the request is built, not when the task is created.
         */
        @Override
        public String getUrl() {
            Context context = CameraSessionController.instance.context;
            String apiUrlHost = context.getString(StringRes.api_url_host_name);
            String urlString = context.getString(StringRes.EDGE_ANALYTIC_URL);
            String url = String.format(urlString, apiUrlHost, cameraId);
            return url;
        }

        @Override
        public ApiResponse createResponse() {
            Response response = new Response();
            return response;
        }

        @Override
        public Integer getReadTimeout() {
            // The read timeout is 30000 ms, i.e. 30 seconds.
            return 30000;
        }

        /**
         * Only PUT has a body: a JSON object with one key, the type key, holding that type's
         * rootJson section, e.g. {"motion": {...}}. GET returns null. getBytes uses the platform
         * default charset, which is UTF-8 on Android.
         */
        @Override
        public byte[] getBody() {
            byte[] result = null;
            if(requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
                GalreRoManager mgr = GalreRoManager.this;
                org.json.JSONObject rootObj = new org.json.JSONObject();
                JsonUtils.putValue(rootObj, mgr.typeKey(fieldType), mgr.getJsonForType(fieldType));
                Log.e("sendingRequest=>",rootObj.toString());
                result = rootObj.toString().getBytes();
            }
            return result;
        }

        @Override
        public String getTag() {
            return "GalreRoManagerDataTask";
        }

        /**
         * Other request strings give a null method. Callers should pass only the two
         * EDGE_ANALYTIC_REQUEST_TYPE constants.
         */
        @Override
        public String getMethod() {
            String method = null;
            if(requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_GET))
                method = "GET";
            else if(requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT))
                method = "PUT";
            return method;
        }

        /**
         * A cancelled task returns null before touching the connection. Only 200 counts as
         * success: the body is parsed as one JSON object and stored on the Response. 401, 403 and
         * 426 map to their own codes, and any other status, e.g. 204 or 500, gives FAILURE.
         */
        @Override
        public ResultCode readResponse(HttpURLConnection conn) throws IOException {
            if (isCancelled())
                return null;

            int responseCode = conn.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    ResultCode code = ResultCode.SUCCESS;
                    InputStream is = conn.getInputStream();
                    org.json.JSONObject json = AppUtils.readJsonObject(is);
                    ((Response)response).setResponseCode(code);
                    ((Response)response).json = json;
                    return code;
                }
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    return ResultCode.AUTH_FAILURE;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    return ResultCode.LIMIT_REACHED;
                // 426 Upgrade Required
                case 426:
                    return ResultCode.UPGRADE_REQUIRED;
                default:
                    return ResultCode.FAILURE;
            }
        }

        /**
         * Runs on the main thread. listenerRef is taken and cleared before anything is dispatched,
         * so a registered ResultListener gets at most one result and must be set again before the
         * next request. A GET failure calls onGetResult(false) and a PUT failure calls
         * onPutResult(false); if the weak reference is empty or already cleared, nobody is told.
         */
        @Override
        public void onPostExecute(Object obj) {
            Response response = (Response) obj;
            GalreRoListener resultListener = listener;
            if (resultListener != null) {
                String type = requestType;
                // The listener is cast to GalreRoManager, so only a manager may be passed as
                // the task's listener.
                GalreRoManager mgr = (GalreRoManager) resultListener;
                if (response.isSuccess()) {
                    WeakReference<ResultListener> listenerOrNull = mgr.listenerRef;
                    mgr.listenerRef = null;
                    AppUtils.runOnUiThread(new GalreRoResultDispatcher(mgr, type, response, listenerOrNull));
                } else {
                    WeakReference<ResultListener> listenerOrNull = mgr.listenerRef;
                    mgr.listenerRef = null;
                    ResultListener target = listenerOrNull != null ? listenerOrNull.get() : null;
                    if (target != null && type.equals(EDGE_ANALYTIC_REQUEST_TYPE_GET)) {
                        target.onGetResult(false);
                    } else if (target != null && type.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
                        target.onPutResult(false);
                    }
                }
            }
            // Drops the task's reference to the manager once the result has been handed on.
            listener = null;
        }
    }

    /**
     * Request kinds, compared with equals in getBody, getMethod and onPostExecute.
     */
    public final static String EDGE_ANALYTIC_REQUEST_TYPE_GET = "EDGE_ANALYTIC_REQUEST_TYPE_GET";
    public final static String EDGE_ANALYTIC_REQUEST_TYPE_PUT = "EDGE_ANALYTIC_REQUEST_TYPE_PUT";

    /**
     * Created lazily by getInstance without any locking. GalreRoField_Area.getZone and hasZone
     * read through it, while other members use GalreRoManager.this.
     */
    public static GalreRoManager instance;
    public static boolean loading;

    public static GalreRoManager getInstance() {
        if(instance == null)
            instance = new GalreRoManager();
        return instance;
    }

    /**
     * dataMap maps camera hash to definitions, rootJson holds current values by type key, and
     * cameraId goes into the request URL. getJsonForType needs rootJson to be non-null.
     */
    public ParamMap dataMap = null;
    public org.json.JSONObject rootJson = null;
    public String cameraId = null;

    public GalreRoRequestTask currentTask = null;
    /**
     * Weakly held receiver for the next request's result; each finished GalreRoRequestTask reads
     * it and sets it back to null.
     */
    public WeakReference<ResultListener> listenerRef = null;

    /**
     * Inverse of FilterData.getType, e.g. AUDIO gives "audio". NONE falls through the switch and
     * gives null.
     */
    public String typeKey(AnalyticType type) {
        String key = null;
        switch(type) {
            case MOTION: key = "motion"; break;
            case IVA: key = "iva"; break;
            case TAMPERING: key = "tampering"; break;
            case SOUND: key = "sound"; break;
            case AUDIO: key = "audio"; break;
            case DEFOCUS: key = "defocus"; break;
            case FOG: key = "fog"; break;
            case SHOCK: key = "shock"; break;
            case AUTO: key = "auto"; break;
            case FACE: key = "face"; break;
            case ALARM: key = "alarm"; break;
        }
        return key;
    }

    /**
     * Returns a new array with only the entries that match the camera. Empty input gives an empty
     * array, and null entries are dropped. Kept and dropped entries alike have their nested arrays
     * replaced in place with putValue. Example: a field with two options, one not matching, keeps
     * a one-element "option" array.
     */
    public org.json.JSONArray filterFieldsFor(CameraItem camera, org.json.JSONArray fields) {
        org.json.JSONArray result = new org.json.JSONArray();
        // Each entry's "field", "zone" and "option" arrays are filtered recursively first, then
        // the entry itself is matched against the camera.
        if(fields.length() == 1) {
            // The one-entry branch does the same work as the loop below it.
            org.json.JSONObject field = JsonUtils.getObjectAt(fields, 0);
            if(field != null) {
                for(String key : new String[]{"field", "zone", "option"}) {
                    if(field.has(key)) {
                        JsonUtils.putValue(field, key, filterFieldsFor(camera, JsonUtils.getArrayOrNull(field, key)));
                    }
                }
                boolean doPut = JsonUtils.matchesCamera(field, camera);
                field = doPut ? field : null;
                if(field != null)
                    result.put(field);
            }
        } else if(fields.length() > 1) {
            // Children are filtered before the parent is tested, so a kept parent never carries
            // nested entries that fail matchesCamera.
            for(int i = 0; i < fields.length(); ++i) {
                org.json.JSONObject field = JsonUtils.getObjectAt(fields, i);
                if(field != null) {
                    List<String> checkIfHas = new ArrayList<String>();
                    checkIfHas.add("field");
                    checkIfHas.add("zone");
                    checkIfHas.add("option");
                    for(String key : checkIfHas) {
                        if(field.has(key)) {
                            JsonUtils.putValue(field, key, filterFieldsFor(camera, JsonUtils.getArrayOrNull(field, key)));
                        }
                    }
                    boolean doPut = JsonUtils.matchesCamera(field, camera);
                    field = doPut ? field : null;
                    if(field != null)
                        result.put(field);
                }
            }
        }
        return result;
    }

    /**
     * Finds the definitions for the camera's hash and walks its "analytic" array. For each entry
     * it prunes the "field" array for this camera and keeps the entry only if the camera's
     * capabilities "analytics" array, as JSON text, contains the entry's lowercased label.
     * Example: label "Motion" is kept when the text is ["motion","iva"]. No capabilities gives an
     * empty result.
     */
    public List<FilterData> getFilters(CameraItem camera) {
        List<FilterData> result = new ArrayList<FilterData>();
        if(dataMap != null && dataMap.containsKey(camera.data.getCameraHash())) {
            org.json.JSONObject analytics = JsonUtils.getObjectOrNull(dataMap.get(camera.data.getCameraHash()), "analytics");
            if(analytics != null) {
                if (analytics.has("analytic")) {
                    org.json.JSONArray analyticList = JsonUtils.getArrayOrNull(analytics, "analytic");
                    for (int i = 0; i < analyticList.length(); ++i) {
                        org.json.JSONObject item = JsonUtils.getObjectAt(analyticList, i);
                        if(item != null) {
                            // Pruning writes into the stored definition even for entries that the
                            // capability check then drops.
                            String key = "field";
                            if(item.has(key))
                                JsonUtils.putValue(item, key, filterFieldsFor(camera, JsonUtils.getArrayOrNull(item, key)));
                            Log.e("filterData11=>",item.toString());
                            FilterData filterData = new FilterData(item);

                            String itemLabel = null;
                            // A missing "label" or a missing capabilities "analytics" array throws
                            // JSONException; it is caught per entry, so only that entry is
                            // skipped.
                            try {
                                itemLabel = item.getString("label");
                                org.json.JSONArray cameraLabels = (camera.data.getCapabilities() != null) ? camera.data.getCapabilities().getJSONArray("analytics") : null;
                                if (cameraLabels != null && cameraLabels.toString().contains(itemLabel.toLowerCase())) {
                                    result.add(filterData);
                                }
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Calls rootJson.has directly, so rootJson must be loaded first. Returns the type's section,
     * or null when the section is absent.
     */
    public org.json.JSONObject getJsonForType(AnalyticType fieldType) {

        org.json.JSONObject json = null;
        String key = typeKey(fieldType);
        if(rootJson.has(key)) {
            json = JsonUtils.getObjectOrNull(rootJson, key);
        }
        return json;
    }

    /**
     * Starts from the field's type section. If subField is given and the section holds an array
     * under its name, it steps into entry subIndex; e.g. field "a" with subField "b" and index 1
     * reads section.b[1].a. If subIndex is past the end of that array, it reads from the section
     * itself. An absent key gives null.
     */
    public Object getValue(GalreRoField field, GalreRoField subField, int subIndex) {
        Object value = null;
        if(field != null) {
            org.json.JSONObject json = getJsonForType(field.type);
            if(json != null) {
                if(subField != null && json.has(subField.getName())) {
                    org.json.JSONArray subFieldArray = JsonUtils.getArrayOrNull(json, subField.getName());
                    if(subFieldArray != null && subIndex < subFieldArray.length())
                        json = JsonUtils.getObjectAt(subFieldArray, subIndex);
                }
                if(json != null && json.has(field.getName())) {
                    value = JsonUtils.getRawValue(json, field.getName());
                }
            }
        }
        JsonUtils.checkValue(value);
        return value;
    }

    /**
     * Follows the same path as getValue, with the same fallback to the section when subIndex is
     * out of range. It only overwrites keys that already exist and never adds one, and the change
     * stays local until a PUT task sends the type's section.
     */
    public void setValue(GalreRoField field, Object value, GalreRoField subField, int subIndex) {
        if(field != null) {
            org.json.JSONObject json = getJsonForType(field.type);
            if(json != null) {
                if(subField != null && json.has(subField.getName())) {
                    org.json.JSONArray subFieldArray = JsonUtils.getArrayOrNull(json, subField.getName());
                    if(subFieldArray != null && subIndex < subFieldArray.length())
                        json = JsonUtils.getObjectAt(subFieldArray, subIndex);
                }
                if(json != null && json.has(field.getName())) {
                    JsonUtils.putValue(json, field.getName(), value);
                }
            }
        }
    }

    /**
     * Picks the wrapper from the definition's "type": "area" gives GalreRoField_Area, "list" or
     * "multilist" gives GalreRoField_List, any other string gives the base class, and no type
     * gives null. The method is static but needs a manager, because the subclasses are inner
     * classes.
     */
    public static GalreRoField createField(GalreRoManager manager, AnalyticType analyticType, org.json.JSONObject field) {
        GalreRoField galreRoField = null;
        String fieldKind = JsonUtils.getStringOrNull(field, "type");
        if(fieldKind != null) {
            if(fieldKind.equals("area")) {
                galreRoField = manager.new GalreRoField_Area(analyticType, field);
            } else if(fieldKind.equals("list") || fieldKind.equals("multilist")) {
                galreRoField = manager.new GalreRoField_List(analyticType, field);
            } else {
                galreRoField = new GalreRoField(analyticType, field);
            }
        }
        return galreRoField;
    }

    /**
     * Downloads an XML list of hardware event types and colors from the URL given as the first
     * execute argument. It replaces TimelineActivity.hardFilterColors with the parsed entries and
     * then has the owner rebuild its hardware filter.
     */
    public class HardwareEventsTask extends AsyncTask {
        public TimelineFragment owner;

        public HardwareEventsTask(TimelineFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The first execute argument must be a String URL; anything else throws
            // ClassCastException here.
            String[] args = {(String) params[0]};
            String result = "";
            try {
                cz.msebera.android.httpclient.client.methods.HttpGet httpGet = new cz.msebera.android.httpclient.client.methods.HttpGet(args[0]);

                cz.msebera.android.httpclient.impl.client.DefaultHttpClient httpClient = new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();
                try {
                    cz.msebera.android.httpclient.HttpResponse httpResponse = httpClient.execute(httpGet);
                    int response_code = httpResponse.getStatusLine().getStatusCode();
                    Log.e("statusCode=>", response_code + "");
                    // A status other than 200 leaves result as the empty string, so onPostExecute
                    // never sees null from this method.
                    if(response_code == 200){
                        result = cz.msebera.android.httpclient.util.EntityUtils.toString(httpResponse.getEntity());
                    }
                } finally {
                    // Runs on both success and IOException, so the client's connections are
                    // released either way.
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Object obj) {
            String response = (String) obj;
            if (response != null) {
                // The list is reset before parsing. If the XML lacks "events"/"event",
                // JSONException is caught, the list stays empty and buildHardwareFilter is not
                // called.
                TimelineActivity.hardFilterColors = new ArrayList<>();
                try {
                    org.json.JSONObject rootObj = org.json.XML.toJSONObject(response);
                    Log.e("jsonhardware", String.valueOf(rootObj.toString() + "===>"));
                    // org.json.XML turns <events><event><type/><color/></event>...</events> into
                    // nested objects; each event object must have "type" and "color", or the whole
                    // parse stops at the first one without them.
                    org.json.JSONArray jArray = rootObj.getJSONObject("events").getJSONArray("event");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            org.json.JSONObject jobj = jArray.getJSONObject(i);
                            String event_type_name = jobj.getString("type");
                            String color = jobj.getString("color");
                            CloudAiFilterOption filterOption = new CloudAiFilterOption(event_type_name, color);
                            TimelineActivity.hardFilterColors.add(filterOption);
                        }
                        Log.d("JSON", String.valueOf(rootObj.toString() + "===>" +  TimelineActivity.hardFilterColors.size()));
                    }
                   // Runs even when the event array is empty, so the owner's filter is rebuilt
                   // from pendingFilter against whatever list was parsed.
                   owner.hardwareFilter=owner.buildHardwareFilter(owner.pendingFilter);
                } catch (org.json.JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as HardwareEventsTask, for cloud classifications: it fills
     * TimelineActivity.cloudAiFilters and then calls the owner's applyClassificationFilter.
     */
    public class ClassificationsTask extends AsyncTask {
        public TimelineFragment owner;

        public ClassificationsTask(TimelineFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] args = {(String) params[0]};
            try {
                cz.msebera.android.httpclient.client.methods.HttpGet httpGet = new cz.msebera.android.httpclient.client.methods.HttpGet(args[0]);

                cz.msebera.android.httpclient.impl.client.DefaultHttpClient httpClient = new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();
                try {
                    cz.msebera.android.httpclient.HttpResponse httpResponse = httpClient.execute(httpGet);
                    int response_code = httpResponse.getStatusLine().getStatusCode();
                    if(response_code == 200){
                        // Returning from inside the try still runs the finally block below, so the
                        // client is shut down before the body is handed on.
                        return cz.msebera.android.httpclient.util.EntityUtils.toString(httpResponse.getEntity());
                    }
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached on any status other than 200 and on IOException, so onPostExecute always
            // receives a non-null string.
            return "";
        }

        @Override
        public void onPostExecute(Object obj) {

            String response = (String) obj;
            if (response != null) {
                // Reset before parsing; a body without "classifications"/"classification" leaves
                // it empty, and applyClassificationFilter is skipped because the JSONException is
                // caught.
                TimelineActivity.cloudAiFilters = new ArrayList<>();
                try {
                    org.json.JSONObject rootObj = org.json.XML.toJSONObject(response);
                    org.json.JSONArray jArray = rootObj.getJSONObject("classifications").getJSONArray("classification");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            org.json.JSONObject jobj = jArray.getJSONObject(i);
                            String event_type_name = jobj.getString("type");
                            String color = jobj.getString("color");
                            CloudAiFilterOption filterOption = new CloudAiFilterOption(event_type_name, color);
                            TimelineActivity.cloudAiFilters.add(filterOption);
                        }
                        Log.d("JSON", String.valueOf(rootObj.toString() + "===>" + TimelineActivity.cloudAiFilters.size()));
                    }
                   // Called once the whole list is rebuilt, including when it has no entries, so
                   // the owner reapplies pendingFilter against the fresh classifications.
                   owner.applyClassificationFilter(owner.pendingFilter);
                } catch (org.json.JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
