/*
 * Uploads the address book in batches, with each response starting the next batch. Every onResult
 * call builds one updateContacts JSON body from at most batchSize contacts and hands it to
 * ApiRequest with this object as the callback. The shared progress array keeps the phase and the
 * index between calls: phase 0 sends new contacts tagged NEW, phase 1 sends modified ones tagged
 * MODIFY, and phase 2 means finished. When a response arrives in phase 2, or any response fails,
 * the outer callback is called with the stored context. Two static helpers read a password and an
 * error from a JsonObject and ignore parse failures.
 */
package unnamed;

import java.util.Vector;

public final class ContactSyncRequest implements ResponseCallback {
    // progress[0]: sync phase (0 new contacts, 1 modified contacts, 2 done); progress[1]: next contact index
    private int[] progress;
    private ResponseCallback callback;
    private Object context;
    private Vector contacts;
    private int batchSize;
    private Vector modifiedContacts;

    public ContactSyncRequest() {
    }

    /**
     * Returns "" when the key is missing, or when the argument is not a JsonObject, because the
     * ClassCastException is caught as well.
     */
    public static String readPassword(Object jsonObject) {
        String password = "";
        
        try {
            if (((JsonObject) jsonObject).has("password")) {
                password = ((JsonObject) jsonObject).getString("password");
            }
        } catch (Exception exception) {
            ;
        }

        return password;
    }

    /**
     * Fields that are absent keep ApiException's defaults; if a read throws, the fields already
     * set remain.
     */
    public static ApiException parseErrorResponse(JsonObject jsonObject) {
        ApiException exception = new ApiException();
        
        try {
            if (jsonObject.has("errorCode")) {
                exception.errorCode = jsonObject.getInt("errorCode");
            }

            if (jsonObject.has("message")) {
                exception.message = jsonObject.getString("message");
            }
        } catch (Exception parseException) {
            ;
        }

        return exception;
    }

    /**
     * progress is kept by reference and changed in place, so the same array carries the position
     * through the whole chain of requests.
     */
    public ContactSyncRequest(int[] progress, ResponseCallback callback, Object context, Vector contacts, int batchSize, Vector modifiedContacts) {
        this.progress = progress;
        this.callback = callback;
        this.context = context;
        this.contacts = contacts;
        this.batchSize = batchSize;
        this.modifiedContacts = modifiedContacts;
    }

    /**
     * The info argument is not used; the outer callback always receives this.context instead.
     */
    public final void onResult(boolean success, Object result, Object info) {
        // A refused batch ends the sync and reports the failure; the rest is not sent.
        if (this.progress[0] == 2 || !success) {
            if (this.callback != null) {
                this.callback.onResult(success, result, this.context);
            }
        } else {
            StringBuffer requestBuffer;
            (requestBuffer = new StringBuffer("sessionToken={\"loginId\":\"")).append(ApiRequest.loginId).append("\",\"sessionId\":\"").append(ApiRequest.sessionId).append("\"}");
            requestBuffer.append("&request={\"addressbook\":{");
            requestBuffer.append("\"type\":\"ME\",");
            // These type, countryCode and deviceUri values are the same in every request.
            requestBuffer.append("\"countryCode\":\"65\",\"deviceUri\":\"123\",");
            requestBuffer.append("\"contacts\":[");
            boolean isFirstItem = true;
            int processedCount = 0;
            int index;
            Vector emailList;
            Contact contactItem;
            Vector phoneList;
            // Phase 0 batch, which only runs when there are new contacts.
            if (this.contacts != null && this.progress[0] == 0 && this.contacts.size() > 0) {
                isFirstItem = true;
                index = this.progress[1];
                // The local index and progress[1] both advance once per contact, so they stay
                // equal. For example, with 5 contacts and batchSize 2, successive calls send
                // indices 0-1, 2-3 and then 4.
                for (; index < this.contacts.size() && processedCount < this.batchSize; ++this.progress[1]) {
                    ++processedCount;
                    contactItem = (Contact) this.contacts.elementAt(index);
                    if (!isFirstItem) {
                        requestBuffer.append(',');
                    }

                    isFirstItem = false;
                    // Names are JSON-escaped first and then passed through encodeValue, because
                    // the body is a set of key=value pairs.
                    requestBuffer.append("{\"firstName\":\"").append(ApiRequest.encodeValue(ApiRequest.escapeJson(contactItem.firstName))).append("\",");
                    requestBuffer.append("\"lastName\":\"").append(ApiRequest.encodeValue(ApiRequest.escapeJson(contactItem.lastName))).append("\",");
                    requestBuffer.append("\"updateType\":\"NEW\",");
                    requestBuffer.append("\"vCard\":\"\",\"systemUid\":\"\",\"middleName\":\"\"");
                    // The email array is added only when the list is non-empty; joining with the
                    // quote-comma-quote separator inside outer quotes gives ["a","b"].
                    if ((emailList = contactItem.emails) != null && emailList.size() > 0) {
                        requestBuffer.append(",\"email\":[\"");
                        requestBuffer.append(ApiRequest.joinEncoded(emailList, "\",\""));
                        requestBuffer.append("\"]");
                    }

                    if ((phoneList = contactItem.phones) != null && phoneList.size() > 0) {
                        requestBuffer.append(",\"phoneNumber\":[\"");
                        requestBuffer.append(ApiRequest.joinEncoded(phoneList, "\",\""));
                        requestBuffer.append("\"]");
                    }

                    requestBuffer.append('}');
                    ++index;
                }

                // Once the list is exhausted, the phase moves to 1 and the index resets to 0.
                // processedCount is nonzero here, so modified contacts wait for the next response.
                if (index >= this.contacts.size()) {
                    this.progress[0] = 1;
                    this.progress[1] = 0;
                }
            } else if (this.progress[0] == 0) {
                this.progress[0] = 1;
            }

            // The processedCount == 0 check keeps one request from mixing NEW and MODIFY entries.
            if (this.modifiedContacts != null && this.progress[0] == 1 && processedCount == 0 && this.modifiedContacts.size() > 0) {
                isFirstItem = true;
                index = this.progress[1];

                for (; index < this.modifiedContacts.size() && processedCount < this.batchSize; ++this.progress[1]) {
                    ++processedCount;
                    contactItem = (Contact) this.modifiedContacts.elementAt(index);
                    if (!isFirstItem) {
                        requestBuffer.append(',');
                    }

                    isFirstItem = false;
                    requestBuffer.append("{\"firstName\":\"").append(ApiRequest.encodeValue(ApiRequest.escapeJson(contactItem.firstName))).append("\",");
                    requestBuffer.append("\"lastName\":\"").append(ApiRequest.encodeValue(ApiRequest.escapeJson(contactItem.lastName))).append("\",");
                    requestBuffer.append("\"updateType\":\"MODIFY\",");
                    requestBuffer.append("\"vCard\":\"\",\"systemUid\":\"\",\"middleName\":\"\"");
                    if ((emailList = contactItem.emails) != null && emailList.size() > 0) {
                        requestBuffer.append(",\"email\":[\"");
                        requestBuffer.append(ApiRequest.joinEncoded(emailList, "\",\""));
                        requestBuffer.append("\"]");
                    }

                    if ((phoneList = contactItem.phones) != null && phoneList.size() > 0) {
                        requestBuffer.append(",\"phoneNumber\":[\"");
                        requestBuffer.append(ApiRequest.joinEncoded(phoneList, "\",\""));
                        requestBuffer.append("\"]");
                    }

                    requestBuffer.append('}');
                    ++index;
                }

                // Phase 2 is set, but this last batch is still sent; its response then takes the
                // finishing branch.
                if (index >= this.modifiedContacts.size()) {
                    this.progress[0] = 2;
                }
            } else if (this.progress[0] == 1 && (this.modifiedContacts == null || this.modifiedContacts.size() == 0)) {
                this.progress[0] = 2;
            }

            requestBuffer.append("]}}");
            // Passing this as the callback is what chains the batches through repeated onResult
            // calls.
            new ApiRequest(this, this.context, requestBuffer.toString().getBytes(), "chatapp/json/updateContacts");
        }
    }
}
