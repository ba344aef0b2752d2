/*
 * Dispatches bridge commands by name to getters and setters over per-instance state: a referrer,
 * device info, page URL, user agent, a deduplicated tag list, and a JSON payload of string
 * entries. The execute method maps each name to a command number, then runs the matching accessor.
 * Setters return null, and getters return the stored value or a JSON form of it. hasPendingData
 * and buildPayloadJson read across all of that state. Names are matched against strings built by
 * two static decoders that share lock-guarded scratch state. Static counters, shared by every
 * instance, are advanced modulo 128 throughout, and their parity picks between branches.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler extends BaseBridge implements CommandHandler {

    /**
     * Set only by command 3 from an integer argument. Command 2 reads it and returns null while it
     * is unset; buildPayloadJson also reads it.
     */
    private DeviceInfo deviceInfo;
    /**
     * Read by command 0 and written by command 1. buildPayloadJson writes it only when deviceInfo
     * is also non-null, and hasPendingData counts only a non-empty value as pending.
     */
    private String referrer;
    /**
     * buildPayloadJson emits this under the campaign id key, not under a key of its own.
     */
    private String pageUrl;
    /**
     * buildPayloadJson emits this under the click id key.
     */
    private String userAgent;
    /**
     * addTag is the only writer, so the list keeps insertion order and holds no empty or repeated
     * strings. getTags returns this same list object, so a caller that modifies it changes the
     * stored tags.
     */
    private final List<String> tags = new ArrayList<>();

    /**
     * The put methods write up to four string entries here under the referrer, campaign id, click
     * id and session id keys. getPayload hands out this same object, so a caller can add other
     * entries.
     */
    private final JSONObject payload = new JSONObject();

    /**
     * Resolves the command in two steps. The hash switch narrows the name to one candidate, and
     * equals against the decoded name confirms it, so a different name with a colliding hash still
     * gets no command. For example, a name matching no case keeps command at -1 and falls through
     * both switches to return null.
     */
    @Override
    public final Object execute(final String method, final List<Object> args, final CallContext context) {
        int tick = callCounter + 21;
        stateIndex = tick % 128;
        int parity = tick % 2;
        int command = -1;
        int hashCode = method.hashCode();
        if (parity == 0) {
            ((JsBridgeHandler) null).superHashCode();
        }
        // Each case decodes its expected name at call time and interns it. The decoder argument is
        // computed from a platform call, so the decoded name depends on that call's result.
        switch (hashCode) {
            case -2118395364: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (method.equals(dec((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 126,
                        null, null, "").intern())) {
                    command = 0;
                }
                break;
            }
            case -1836320845: {
                if (method.equals(dec((ViewConfiguration.getPressedStateDuration() >> 16) + 127, null, null,
                        "").intern())) {
                    int tick2 = stateIndex + 25;
                    callCounter = tick2 % 128;
                    command = 9;
                }
                break;
            }
            case -1700761801: {
                if (method.equals(dec(ExpandableListView.getPackedPositionChild(0L) + 128, null, null,
                        "").intern())) {
                    command = 4;
                }
                break;
            }
            case -1409157227: {
                float complexToFloat = TypedValue.complexToFloat(0);
                if (method.equals(dec("",
                        13 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern())) {
                    command = 8;
                }
                break;
            }
            case -1296571754: {
                if (method.equals(dec(127 - (ViewConfiguration.getTapTimeout() >> 16), null, null,
                        "").intern())) {
                    command = 16;
                }
                break;
            }
            case -1247838300: {
                if (method.equals(dec(-16777089 - Color.rgb(0, 0, 0), null, null,
                        "").intern())) {
                    command = 19;
                }
                break;
            }
            case -1207642840: {
                if (method.equals(dec(Color.argb(0, 0, 0, 0) + 127, null, null,
                        "").intern())) {
                    command = 1;
                }
                break;
            }
            case -1091371232: {
                if (method.equals(dec(127 - Gravity.getAbsoluteGravity(0, 0), null, null,
                        "").intern())) {
                    command = 10;
                }
                break;
            }
            case -869156349: {
                if (method.equals(dec("", 6 - Color.red(0)).intern())) {
                    command = 21;
                }
                break;
            }
            case -772930430: {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (method.equals(dec((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 126, null, null,
                        "").intern())) {
                    command = 3;
                }
                break;
            }
            case -407028174: {
                if (method.equals(dec(127 - (ViewConfiguration.getLongPressTimeout() >> 16), null, null,
                        "").intern())) {
                    command = 13;
                }
                break;
            }
            case -356418934: {
                if (method.equals(dec(View.MeasureSpec.makeMeasureSpec(0, 0) + 127, null, null,
                        "").intern())) {
                    command = 15;
                }
                break;
            }
            case -140869031: {
                if (method.equals(dec(127 - View.MeasureSpec.makeMeasureSpec(0, 0), null, null,
                        "").intern())) {
                    command = 17;
                }
                break;
            }
            case 205499235: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (method.equals(dec(128 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), null, null,
                        "").intern())) {
                    int tick2 = stateIndex + 63;
                    callCounter = tick2 % 128;
                    command = 12;
                }
                break;
            }
            case 236043435: {
                if (method.equals(dec("",
                        10 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                    command = 5;
                }
                break;
            }
            case 770797430: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (method.equals(dec((currentThreadTimeMillis < -1L
                        ? -1
                        : currentThreadTimeMillis == -1L ? 0 : 1) + 126, null, null,
                        "").intern())) {
                    command = 2;
                }
                break;
            }
            case 779164621: {
                if (method.equals(dec(AndroidCharacter.getMirror('0') + 79, null, null,
                        "").intern())) {
                    command = 18;
                }
                break;
            }
            case 1308044955: {
                if (method.equals(dec(127 - (android.os.Process.getThreadPriority(0) + 20 >> 6), null, null,
                        "").intern())) {
                    command = 7;
                }
                break;
            }
            case 1396624783: {
                if (method.equals(dec("",
                        11 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                    int tick2 = callCounter + 3;
                    stateIndex = tick2 % 128;
                    command = tick2 % 2 == 0 ? 70 : 6;
                }
                break;
            }
            case 1924460979: {
                if (method.equals(dec((byte) KeyEvent.getModifierMetaStateMask() + 128, null, null,
                        "").intern())) {
                    command = 20;
                }
                break;
            }
            case 1964255575: {
                if (method.equals(dec(TextUtils.indexOf("", '0') + 128, null, null,
                        "").intern())) {
                    int tick2 = callCounter + 7;
                    stateIndex = tick2 % 128;
                    command = 11;
                }
                break;
            }
            case 2056496294: {
                if (method.equals(dec(View.MeasureSpec.makeMeasureSpec(0, 0) + 127, null, null,
                        "").intern())) {
                    command = 14;
                }
                break;
            }
            default:
                break;
        }
        // Every setter reads only argument 0, fetched through getArgument with the expected class.
        // Setters break out and return null.
        switch (command) {
            case 0:
                return getReferrer();
            case 1:
                setReferrer(getArgument(args, 0, String.class));
                break;
            case 2:
                // Returns null instead of failing while no device info has been set. Otherwise it
                // returns the stored value's JSON form.
                if (getDeviceInfo() != null) {
                    int tick2 = callCounter + 71;
                    stateIndex = tick2 % 128;
                    return getDeviceInfo().getJsonValue();
                }
                return null;
            case 3:
                // The integer argument is turned into a DeviceInfo by DeviceInfo.fromValue, and
                // the result replaces any earlier value.
                setDeviceInfo(DeviceInfo.fromValue(getArgument(args, 0, Integer.class).intValue()));
                break;
            case 4:
                return getPageUrl();
            case 5:
                setPageUrl(getArgument(args, 0, String.class));
                break;
            case 6:
                return getUserAgent();
            case 7: {
                setUserAgent(getArgument(args, 0, String.class));
                int tick2 = stateIndex + 47;
                callCounter = tick2 % 128;
                break;
            }
            case 8:
                return getTags();
            case 9:
                addTag(getArgument(args, 0, String.class));
                break;
            case 10:
                // Passes the raw List through. A non-string element fails with ClassCastException
                // when addTags hands it to addTag.
                addTags(getArgument(args, 0, List.class));
                break;
            case 11:
                return getStoredValue();
            case 12:
                putStoredValue(getArgument(args, 0, String.class));
                break;
            case 13:
                return getCampaignId();
            case 14:
                putCampaignId(getArgument(args, 0, String.class));
                break;
            case 15:
                return getClickId();
            case 16:
                putClickId(getArgument(args, 0, String.class));
                break;
            case 17:
                return getSessionId();
            case 18:
                putSessionId(getArgument(args, 0, String.class));
                break;
            case 19:
                return getPayload();
            case 20:
                // Returns a boxed Boolean.
                return hasPendingData();
            case 21:
                // Builds a new object on each call and leaves the stored state unchanged.
                return buildPayloadJson();
            default:
                break;
        }
        return null;
    }

    /**
     * Returns the referrer field, which is null until command 1 stores a value.
     */
    private String getReferrer() {
        int tick = callCounter + 61;
        int tick2 = stateIndex = tick % 128;
        String value = referrer;
        int tick3 = tick2 + 33;
        callCounter = tick3 % 128;
        if (tick3 % 2 != 0) {
            int zero = 0 / 0;
            return value;
        }
        return value;
    }

    /**
     * Stores the argument as given, so null clears the referrer. An empty string is still written
     * by buildPayloadJson, which checks only for null, while hasPendingData treats it as empty.
     */
    private void setReferrer(final String r) {
        int tick = callCounter + 105;
        int tick2 = stateIndex = tick % 128;
        referrer = r;
        int tick3 = tick2 + 5;
        callCounter = tick3 % 128;
        if (tick3 % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Returns the stored device info, or null while none is set.
     */
    private DeviceInfo getDeviceInfo() {
        int tick = stateIndex;
        int tick2 = tick + 87;
        callCounter = tick2 % 128;
        DeviceInfo value = deviceInfo;
        int tick3 = tick + 85;
        callCounter = tick3 % 128;
        if (tick3 % 2 != 0) {
            int length = ((Object[]) null).length;
            return value;
        }
        return value;
    }

    /**
     * Replaces any earlier value. Storing null also stops buildPayloadJson from emitting the
     * referrer.
     */
    private void setDeviceInfo(final DeviceInfo info) {
        int tick2 = callCounter + 113;
        stateIndex = tick2 % 128;
        int tick = tick2 % 2 == 0 ? 1 : 0;
        deviceInfo = info;
        if (tick != 0) {
            ((JsBridgeHandler) null).superHashCode();
        }
    }

    /**
     * Returns the page URL field, or null until command 5 sets it.
     */
    private String getPageUrl() {
        int tick = callCounter;
        int tick2 = tick + 27;
        stateIndex = tick2 % 128;
        String value;
        if (tick2 % 2 == 0) {
            value = pageUrl;
            int length = ((Object[]) null).length;
        } else {
            value = pageUrl;
        }
        tick += 117;
        stateIndex = tick % 128;
        if (tick % 2 == 0) {
            int zero = 0 / 0;
            return value;
        }
        return value;
    }

    /**
     * Stores the argument as given; null removes the page URL from buildPayloadJson output.
     */
    private void setPageUrl(final String url) {
        int tick2 = stateIndex + 39;
        callCounter = tick2 % 128;
        int tick = tick2 % 2 != 0 ? 96 : 61;
        pageUrl = url;
        if (tick != 61) {
            int q = 43 / 0;
        }
    }

    /**
     * Returns the user agent field, or null until command 7 sets it.
     */
    private String getUserAgent() {
        int tick = callCounter;
        int tick2 = tick + 85;
        stateIndex = tick2 % 128;
        String userAgent1;
        if (tick2 % 2 != 0) {
            userAgent1 = userAgent;
        } else {
            userAgent1 = userAgent;
            int length = ((Object[]) null).length;
        }
        tick += 59;
        stateIndex = tick % 128;
        if (tick % 2 == 0) {
            ((JsBridgeHandler) null).superHashCode();
            return userAgent1;
        }
        return userAgent1;
    }

    /**
     * Stores the argument as given; null removes the user agent from buildPayloadJson output.
     */
    private void setUserAgent(final String userAgent) {
        int tick2 = callCounter + 55;
        int tick4 = stateIndex = tick2 % 128;
        this.userAgent = userAgent;
        int tick3 = tick4 + 117;
        callCounter = tick3 % 128;
        if (tick3 % 2 == 0) {
            return;
        }
        ((JsBridgeHandler) null).superHashCode();
    }

    /**
     * Returns the live tag list rather than a copy.
     */
    private List<String> getTags() {
        int tick0 = callCounter;
        int tick = tick0 + 111;
        stateIndex = tick % 128;
        List<String> list = tags;
        int tick2 = tick0 + 97;
        stateIndex = tick2 % 128;
        return list;
    }

    /**
     * Skips null and empty tags, since TextUtils.isEmpty covers both, and skips tags already
     * present, found by a linear contains scan. For example, with tags [a], addTag(a) leaves [a],
     * and addTag(b) gives [a, b].
     */
    private void addTag(final String tag) {
        int tick = stateIndex + 43;
        callCounter = tick % 128;
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        int tick2 = callCounter + 105;
        stateIndex = tick2 % 128;
        if (tick2 % 2 != 0) {
            if (tags.contains(tag)) {
                return;
            }
        } else {
            boolean contains = tags.contains(tag);
            int length = ((Object[]) null).length;
            if (contains) {
                return;
            }
        }
        tags.add(tag);
        int tick3 = stateIndex + 113;
        callCounter = tick3 % 128;
    }

    /**
     * Runs each element through addTag in order, so the same filtering applies. For example, [x,
     * "", x, y] on an empty list yields [x, y].
     */
    private void addTags(final List<String> tags) {
        int tick2 = stateIndex + 19;
        callCounter = tick2 % 128;
        // The parameter shadows the tags field, so this iterates the argument and not the stored
        // list.
        Iterator<String> i = tags.iterator();
        int tick3 = callCounter + 9;
        stateIndex = tick3 % 128;
        while (i.hasNext()) {
            int tick4 = callCounter + 89;
            stateIndex = tick4 % 128;
            addTag(i.next());
        }
    }

    /**
     * Reads the referrer key from payload, not from the referrer field. optString yields an empty
     * string, not null, when the key is absent.
     */
    private String getStoredValue() {
        int tick = callCounter + 19;
        stateIndex = tick % 128;
        String optString;
        if (tick % 2 == 0) {
            optString = payload.optString(JsonKeys.referrerKey);
            ((JsBridgeHandler) null).superHashCode();
        } else {
            optString = payload.optString(JsonKeys.referrerKey);
        }
        int tick2 = callCounter + 87;
        stateIndex = tick2 % 128;
        if (tick2 % 2 != 0) {
            return optString;
        }
        int bb = 13 / 0;
        return optString;
    }

    /**
     * In org.json, put with a null value removes the key, so passing null clears this entry. A
     * JSONException ends the method without changing anything else.
     */
    private void putStoredValue(String storedValue) {
        int tick = callCounter + 61;
        stateIndex = tick % 128;
        try {
            payload.put(JsonKeys.referrerKey, storedValue);
        } catch (JSONException ignored) {
            return;
        }
        int tick2 = callCounter + 115;
        stateIndex = tick2 % 128;
    }

    /**
     * Reads the campaign id entry of payload, or an empty string when it is absent. This is
     * separate from the page URL that buildPayloadJson writes under the same key.
     */
    private String getCampaignId() {
        int tick = stateIndex + 31;
        callCounter = tick % 128;
        String optString;
        if (tick % 2 == 0) {
            optString = payload.optString(JsonKeys.campaignIdKey);
        } else {
            optString = payload.optString(JsonKeys.campaignIdKey);
            int length = ((Object[]) null).length;
        }
        return optString;
    }

    /**
     * Both branches do the same put under the campaign id key. A null argument removes that key,
     * and a JSONException is swallowed.
     */
    private void putCampaignId(String campaignId) {
        int tick2 = callCounter + 47;
        stateIndex = tick2 % 128;
        int parity = tick2 % 2 == 0 ? 64 : 58;
        try {
            if (parity != 64) {
                payload.put(JsonKeys.campaignIdKey, campaignId);
                return;
            }
            payload.put(JsonKeys.campaignIdKey, campaignId);
        } catch (JSONException ignored) {
            return;
        }
        ((JsBridgeHandler) null).superHashCode();
    }

    /**
     * Declared as Object, but it yields the optString result, which is an empty string when the
     * click id key is absent.
     */
    private Object getClickId() {
        int tick = callCounter + 45;
        stateIndex = tick % 128;
        String optString;
        if (tick % 2 != 0) {
            optString = payload.optString(JsonKeys.clickIdKey);
        } else {
            optString = payload.optString(JsonKeys.clickIdKey);
            int length = ((Object[]) null).length;
        }
        return optString;
    }

    /**
     * Writes or, for null, removes the click id entry of payload. A JSONException is swallowed.
     */
    private void putClickId(String clickId) {
        int tick2 = callCounter + 123;
        stateIndex = tick2 % 128;
        try {
            payload.put(JsonKeys.clickIdKey, clickId);
        } catch (JSONException ignored) {
            return;
        }
        int tick3 = stateIndex + 67;
        callCounter = tick3 % 128;
    }

    /**
     * Reads the session id entry of payload, or an empty string when it is absent.
     */
    private String getSessionId() {
        int tick = callCounter + 27;
        stateIndex = tick % 128;
        String optString = payload.optString(JsonKeys.sessionIdKey);
        int tick2 = callCounter + 15;
        stateIndex = tick2 % 128;
        if (tick2 % 2 != 0) {
            return optString;
        }
        ((JsBridgeHandler) null).superHashCode();
        return optString;
    }

    /**
     * Both branches do the same put under the session id key. A null argument removes that key.
     */
    private void putSessionId(String sessionId) {
        int tick = stateIndex + 55;
        callCounter = tick % 128;
        int parity = tick % 2 != 0 ? 0 : 1;
        try {
            if (parity == 1) {
                payload.put(JsonKeys.sessionIdKey, sessionId);
                return;
            }
            payload.put(JsonKeys.sessionIdKey, sessionId);
        } catch (JSONException ignored) {
            return;
        }
        ((JsBridgeHandler) null).superHashCode();
    }

    /**
     * Returns the live payload object rather than a copy. Caller changes show up in later reads
     * and in buildPayloadJson.
     */
    private JSONObject getPayload() {
        int tick = callCounter + 115;
        stateIndex = tick % 128;
        JSONObject value;
        if (tick % 2 == 0) {
            value = payload;
            int length = ((Object[]) null).length;
        } else {
            value = payload;
        }
        return value;
    }

    /**
     * Counts as pending when the referrer, page URL or user agent is non-empty, or when at least
     * one tag exists. deviceInfo and payload are not checked, so a payload holding only a session
     * id still gives false.
     */
    private Object hasPendingData() {
        int tick = stateIndex + 41;
        callCounter = tick % 128;
        boolean pending = false;
        if (!TextUtils.isEmpty(referrer) || !TextUtils.isEmpty(pageUrl) || !TextUtils.isEmpty(userAgent)
                || tags.size() > 0) {
            int tick2 = stateIndex + 97;
            callCounter = tick2 % 128;
            pending = true;
        }
        return pending;
    }

    /**
     * Collects the current state into a new JSONObject. For example, with page URL u, every other
     * field null, no tags and an empty payload, the result holds only u under the campaign id key.
     */
    private JSONObject buildPayloadJson() {
        final JSONObject result = new JSONObject();
        try {
            // Referrer and device info are written together or not at all. With referrer r and no
            // device info, neither appears.
            if (referrer != null && deviceInfo != null) {
                int tick = stateIndex + 35;
                callCounter = tick % 128;
                int parity = tick % 2;
                result.putOpt(JsonKeys.referrerKey, referrer);
                result.putOpt(JsonKeys.deviceInfoKey, deviceInfo.getJsonValue());
                if (parity != 0) {
                    int length = ((Object[]) null).length;
                }
            }
            // putOpt skips null values, so an unset page URL or user agent leaves its key out
            // entirely.
            result.putOpt(JsonKeys.campaignIdKey, pageUrl);
            result.putOpt(JsonKeys.clickIdKey, userAgent);
            if (tags.size() > 0) {
                // Tags are copied into a new JSONArray under the session id key, and only when at
                // least one tag exists.
                result.putOpt(JsonKeys.sessionIdKey, new JSONArray(tags));
            }
            if (payload.length() > 0) {
                int tick3 = stateIndex + 121;
                callCounter = tick3 % 128;
                int parity = tick3 % 2;
                // The payload is nested as its serialized text, not as a JSON object, so a reader
                // must parse that string again.
                result.putOpt(JsonKeys.payloadKey, payload.toString());
                if (parity != 0) {
                    ((JsBridgeHandler) null).superHashCode();
                }
            }
        } catch (JSONException ignored) {
            // returns whatever was collected before the failure
        }
        return result;
    }

    /**
     * Shared by all instances together with callCounter. Every update reduces the value modulo
     * 128, so both stay in 0 to 127.
     */
    private static int stateIndex = 1;
    /**
     * Together with useTableB, chooses which loop the four-argument dec runs. useTableB is checked
     * first, so when both are true the byte path runs.
     */
    private static boolean useTableA = true;
    private static boolean useTableB = true;
    /**
     * Subtracted from every table lookup in the four-argument dec.
     */
    private static int cipherOffset = 196;
    /**
     * Lookup table for the four-argument dec. Each output char is an entry at an index derived
     * from one input element and i.
     */
    private static char[] cipherTable = {};
    private static int callCounter;
    /**
     * These four key chars enter every round of the two-argument dec.
     */
    private static char cipherKey1 = '\u182d';
    private static char cipherKey2 = '\u906d';
    private static char cipherKey3 = '\ue2a6';
    private static char cipherKey4 = '\u00aa';

    // Decodes an obfuscated string through the substitution table
    private static String dec(int i, String s, int[] b, String ts) {
        // Checked exceptions, such as the one getBytes raises for an unsupported charset, are
        // rethrown unchanged through sneakyThrow.
        try {
            byte[] w = ts != null ? ts.getBytes("") : null;
            char[] chars = s != null ? s.toCharArray() : null;
            String result;
            // The loop index and length live in static DecodeState fields, so the whole decode
            // holds DecodeState.lock. Otherwise concurrent calls would overwrite each other's
            // position.
            synchronized (DecodeState.lock) {
                char[] table = cipherTable;
                int offset = cipherOffset;
                if (useTableB) {
                    char[] out = new char[DecodeState.length = w.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        // Output is reversed: position k takes input element length-1-k, adds i,
                        // looks that index up in the table, then subtracts offset. For a
                        // three-byte input, out[0] comes from the last byte.
                        out[DecodeState.index] = (char) (table[w[DecodeState.length - 1 - DecodeState.index] + i] - offset);
                        DecodeState.index++;
                    }
                    return new String(out);
                } else if (useTableA) {
                    char[] out = new char[DecodeState.length = chars.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        // Same reversal as the byte path, but i is subtracted from the input char
                        // instead of added.
                        out[DecodeState.index] = (char) (table[chars[DecodeState.length - 1 - DecodeState.index] - i] - offset);
                        DecodeState.index++;
                    }
                    return new String(out);
                } else {
                    char[] out = new char[DecodeState.length = b.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        // Same reversal and subtraction of i, driven by the int array.
                        out[DecodeState.index] = (char) (table[b[DecodeState.length - 1 - DecodeState.index] - i] - offset);
                        DecodeState.index++;
                    }
                    result = new String(out);
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes a string encrypted with a 16-round TEA-style cipher on char pairs
    private static String dec(String encoded, int count) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        // The pair index is kept in TeaDecodeState, so decoding holds its lock for the whole
        // string.
        synchronized (TeaDecodeState.lock) {
            char[] decoded = new char[chars.length];
            TeaDecodeState.index = 0;
            char[] pair = new char[2];
            // Consumes two chars per step and reads index+1. An odd-length input therefore fails
            // on its last step with ArrayIndexOutOfBoundsException.
            while (TeaDecodeState.index < chars.length) {
                pair[0] = chars[TeaDecodeState.index];
                pair[1] = chars[TeaDecodeState.index + 1];
                int sum = 58224;
                // Each compound assignment narrows back to char, so all arithmetic wraps to 16
                // bits. sum starts from its fixed seed and drops by a fixed step each round, so
                // the rounds must run in this order.
                for (int round = 0; round < 16; round++) {
                    pair[1] -= ((pair[0] << 4) + cipherKey1) ^ pair[0] + sum ^ (pair[0] >>> 5) + cipherKey3;
                    pair[0] -= ((pair[1] << 4) + cipherKey4) ^ pair[1] + sum ^ (pair[1] >>> 5) + cipherKey2;
                    sum -= 40503;
                }
                decoded[TeaDecodeState.index] = pair[0];
                decoded[TeaDecodeState.index + 1] = pair[1];
                TeaDecodeState.index += 2;
            }
            // Only the first count decoded chars form the result, so count may not exceed the
            // input length.
            result = new String(decoded, 0, count);
        }
        return result;
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown as is, without wrapping. The
     * RuntimeException return type only lets callers write throw sneakyThrow(t); no value is ever
     * returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Invoked on a null reference in branches that are never meant to run
    private int superHashCode() {
        return super.hashCode();
    }
}
