/*
 * Firebase Realtime Database model for one stored credential: public fields are read and written
 * by name, and unknown keys in stored data are ignored when reading. toMap returns the same six
 * fields under their field names for map-based writes such as updateChildren. @Exclude keeps toMap
 * out of the serialized properties.
 */
package ixbetra.michael.alan.com.remembermypassword.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class CredentialRecord {
    public String uid;
    public String password;
    public String dominio;
    public String recordatorio;
    public String comentario;
    /**
     * Boxed Boolean, so it stays null when the stored record lacks the key.
     */
    public Boolean enable;

    public CredentialRecord() {
        // Default constructor required for calls to DataSnapshot.getValue(CredentialRecord.class)
    }

    public CredentialRecord(String uid, String password, String dominio, String recordatorio, String comentario, Boolean enable) {
        this.uid = uid;
        this.password = password;
        this.dominio = dominio;
        this.recordatorio = recordatorio;
        this.comentario = comentario;
        this.enable = enable;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("password", password);
        result.put("dominio", dominio);
        result.put("recordatorio", recordatorio);
        result.put("comentario", comentario);
        result.put("enable", enable);
        return result;
    }

}
