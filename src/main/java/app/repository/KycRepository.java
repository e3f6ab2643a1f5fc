/*
 * Declares the storage and session contract for KYC data: a token with an expiry time, online and
 * last-sync state, session data, inserting and updating records and batches, and querying items by
 * page, filter, type, id or sync state. It carries no implementation, so call order and behaviour
 * on missing data rest with implementers. getSessionData and getSettings may throw JSONException,
 * and getSettings may also throw KycException.
 */
package app.repository;

import errors.KycException;

import io.Item;
import io.ItemFilter;
import io.UserProfile;

import java.util.List;

import org.json.JSONException;

import records.KycRecord;
import records.RecordBatch;

import session.SessionData;

import prefs.Settings;

import user.User;

public interface KycRepository {

    void init();
    void setToken(String token);
    String getToken();

    void setExpiryTime(long expiry);
    long getExpiryTime();

    boolean isOnline();

    void setLastSyncTime(long time);
    long getLastSyncTime();

    void refresh();

    void removeExpired(long now);

    UserProfile getCurrentUser();

    void clearSession();

    SessionData getSessionData() throws JSONException;

    int getVersion();

    long insertRecord(KycRecord record);

    int updateRecord(KycRecord record);

    long insertBatch(RecordBatch batch);


    /**
     * The List results are raw types, so their element types are not checked at compile time.
     */
    List getPage(int page);
    List getRecentItems();

    int getCountByFilter(ItemFilter filter);

    Settings getSettings()
            throws KycException, JSONException;

    List getItemsByType(int type);

    void deleteItem(long id);
    void markSynced(long id);
    Item findItemById(String id);
    List getPendingItems();
    List getFailedItems();

    long countItems(List items);
    int findStatus(User user, String email);
    List getItemsPage(int page);

    long countByFilter(ItemFilter filter);
    List getAllItems();

    long getRetryCount();

    void saveItems(List items);

    List getDrafts();
}
