package com.evterio.ormmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One login provider linked to the user: key is the provider key, name the provider name.
 */
@DatabaseTable(tableName = "AuthenticationInfoModel")
public class AuthenticationInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int authenticationInfoId;
    @DatabaseField
    private String key;
    @DatabaseField
    private String name;
    @DatabaseField
    private int userFkId;

    /**
     * The database layer builds loaded rows through this constructor.
     */
    public AuthenticationInfoModel() {

    }

    public int getAuthenticationInfoId() {
        return authenticationInfoId;
    }

    public void setAuthenticationInfoId(int authenticationInfoId) {
        this.authenticationInfoId = authenticationInfoId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserFkId(int userFkId) {
        this.userFkId = userFkId;
    }

}
