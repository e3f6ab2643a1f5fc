/*
 * Declares the operations of a session store without implementing them. These are lifecycle calls
 * such as start, pause, resume, stop and close; inserts, counts and deletes of rows, records and
 * events; paged reads; JSON building; and get and set pairs for session properties. Collections
 * are passed as raw List and Set types. Several reads declare JSONException, so callers must catch
 * or rethrow it.
 */
package session;

import java.util.List;
import java.util.Set;

import core.ConfigData;
import core.HeaderRecord;
import core.InfoRecord;
import core.KeyedRecord;
import model.SdkInstance;
import core.Snapshot;

import errors.StorageException;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.Settings;
import records.DataEvent;
import records.DataRecord;
import records.DataRow;
import records.Entry;
import requests.RequestContext;
import session.SessionData;
import source.SourceInfo;
import state.StateValue;

public interface SessionStore {
    void start();

    int getCount();

    void setSettings(Settings settings);

    /**
     * The raw List leaves element types unchecked at compile time, and the meaning of the long
     * result rests with the implementation.
     */
    long insertAll(List items);

    long getSize();

    boolean isValid();

    void addEntry(Entry entry);

    boolean isReady();

    void setRetries(int retries);

    int getRetries();

    void stop();

    void pause();

    void resume();

    boolean isActive();

    void setTimeout(long value);

    void setRecord(KeyedRecord record);

    int getBatchSize();

    void setTag(String tag);

    long insertRecord(DataRecord record);

    void release();

    void reset();

    /**
     * Builds JSON for the given instance and may fail with JSONException, which callers must
     * handle.
     */
    JSONObject toJson(SdkInstance instance) throws JSONException;

    long insertEvent(DataEvent event);

    void setPriority(int priority);

    void setEnabled(boolean enabled);

    void setHidden(boolean hidden);

    HeaderRecord getHeader();

    KeyedRecord getRecord(String key);

    void setSource(SourceInfo source);

    void setDeadline(long value);

    long getTimestamp();

    void setVisible(boolean visible);

    void removeEntry(Entry entry);

    void setReady(boolean ready);

    void flush();

    void setVersion(long version);

    Snapshot getSnapshot() throws JSONException;

    void setStartTime(long time);

    /**
     * Combines info, header and instance into one JSON object and may throw JSONException.
     */
    JSONObject buildJson(InfoRecord info, HeaderRecord header, SdkInstance instance) throws JSONException;

    /**
     * Two checked failures are possible here, one from storage and one from JSON, so callers must
     * handle both.
     */
    RequestContext buildContext() throws StorageException, JSONException;

    void putString(String key, String value);

    void open();

    boolean isEnabled();

    ConfigData getConfig() throws JSONException;

    void setName(String name);

    boolean isBusy();

    /**
     * Takes an offset where getPage takes a page number, and both return raw lists.
     */
    List getRange(int offset);

    String getPath();

    Entry findEntry(String key);

    void setNote(String note);

    void setItems(List items);

    void setStateValue(StateValue value);

    boolean isDirty();

    void close();

    List getPage(int page);

    void setRetain(boolean retain);

    StateValue getStateValue();

    void sync();

    /**
     * Even this boolean check declares JSONException, so callers must handle it.
     */
    boolean hasPermission() throws JSONException;

    long insertRow(DataRow row);

    String getName();

    String getLabel();

    void clear();

    SessionData getSession();

    int deleteRow(DataRow row);

    String getToken();

    long getCreatedAt();

    void setEndTime(long time);

    void addAll(Set values);

    String getHost();

    String getTag();

    void setLimit(int limit);

    SourceInfo getSource();

    void reload();

    void setConfig(ConfigData config);

    void setFlag(boolean flag);

    List getAll();

    InfoRecord getInfo();

    long getUpdatedAt();

    String getNote();

    long getStartTime();

    void setDirty(boolean dirty);

    String getKey();

    int countRows(DataRow row);

    /**
     * Returns a raw Set, so its element type is unchecked.
     */
    Set getModuleReferences();

    long getEndTime();

    void setToken(String token);

    Settings getSettings();

    void setActive(boolean active);

    void setKey(String key);
}
