/*
 * Holds one soft-token account and moves it through Android Parcels, Java serialization and
 * creation-time sorting. The protected constructor and setters build an account. The Parcel
 * constructor and writeToParcel mirror each other field for field, and they add the gateway,
 * offline, OATH, access-control and biometric fields only when the stored version is above
 * 1.5.9.13.
 */
package com.telrinia.sdk.eztoken;

import android.os.Parcel;
import android.os.Parcelable;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.TokenUriParser;

import java.io.Serializable;

public class EzAccount
        implements Parcelable, Serializable, Comparable<EzAccount>
{
    /**
     * Fixed so that serialized accounts stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -8477303303612347921L;

    /**
     * Android finds this static field by its name to rebuild accounts, and createFromParcel hands
     * the parcel to the reading constructor.
     */
    public static final Parcelable.Creator<EzAccount> CREATOR = new Parcelable.Creator<EzAccount>() {


        public EzAccount createFromParcel(Parcel source) {
            return new EzAccount(source);
        }


        public EzAccount[] newArray(int size) {
            return new EzAccount[size];
        }
    };

    private String version;

    private String serviceName;
    private String serviceGID;
    private String accountSN;
    private String uID;
    private String suiteString;
    private long timeCreated;
    private boolean isEventBased;
    /**
     * Raw token device bytes; byteLength mirrors their length and is -1 until they are set.
     */
    private byte[] accountDevice;
    private int byteLength;
    private String gatewayURL;
    private boolean isOfflineToken;
    private boolean isOATHToken;
    private int securityType;
    private String biometricHash;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, with the version first, so a
     * change to either side must be made in the other as well.
     */
    EzAccount(Parcel source) {
        this.version = source.readString();
        this.serviceName = source.readString();
        this.serviceGID = source.readString();
        this.accountSN = source.readString();
        this.uID = source.readString();
        this.suiteString = source.readString();
        this.timeCreated = source.readLong();
        // Booleans travel as the strings "true" or "false", and parseBoolean turns anything else,
        // including null, into false.
        this.isEventBased = Boolean.parseBoolean(source.readString());
        this.byteLength = source.readInt();
        // The array is sized from the stored length before reading, because readByteArray fills an
        // existing array whose length must match.
        this.accountDevice = new byte[this.byteLength];
        source.readByteArray(this.accountDevice);
        int[] vernum = parseVersionParts();

        if ((vernum[0] > 1) || ((vernum[0] >= 1) && (vernum[1] > 5)) || ((vernum[0] >= 1) && (vernum[1] >= 5) && (vernum[2] > 9)) || ((vernum[0] >= 1) && (vernum[1] >= 5) && (vernum[2] >= 9) && (vernum[3] > 13))) {
            this.gatewayURL = source.readString();
            this.isOfflineToken = Boolean.parseBoolean(source.readString());
            this.isOATHToken = Boolean.parseBoolean(source.readString());
            this.securityType = source.readInt();
            this.biometricHash = source.readString();
        }
    }


    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.serviceName);
        dest.writeString(this.serviceGID);
        dest.writeString(this.accountSN);
        dest.writeString(this.uID);
        dest.writeString(this.suiteString);
        dest.writeLong(this.timeCreated);
        dest.writeString(String.valueOf(this.isEventBased));
        // The length goes ahead of the bytes so that the reader can size its array, which means
        // accountDevice must be non-null here.
        dest.writeInt(this.accountDevice.length);
        dest.writeByteArray(this.accountDevice);

        int[] vernum = parseVersionParts();

        if ((vernum[0] > 1) || ((vernum[0] >= 1) && (vernum[1] > 5)) || ((vernum[0] >= 1) && (vernum[1] >= 5) && (vernum[2] > 9)) || ((vernum[0] >= 1) && (vernum[1] >= 5) && (vernum[2] >= 9) && (vernum[3] > 13))) {
            dest.writeString(this.gatewayURL);
            dest.writeString(String.valueOf(this.isOfflineToken));
            dest.writeString(String.valueOf(this.isOATHToken));
            dest.writeInt(this.securityType);
            dest.writeString(this.biometricHash);
        }
    }


    protected EzAccount(String accountSN) {
        this.accountSN = accountSN;
        this.timeCreated = System.currentTimeMillis();
        this.version = "1.5.9.20";
        this.suiteString = null;
        this.uID = null;
        this.serviceName = null;
        this.serviceGID = null;
        this.byteLength = -1;
        this.accountDevice = null;
        this.isEventBased = false;
        this.securityType = 0;
    }


    protected void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }


    protected void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }


    protected void setServiceGID(String serviceGID) {
        this.serviceGID = serviceGID;
    }


    /**
     * Keeps byteLength in step with the array; a null array throws here.
     */
    protected void setAccountTokenDevice(byte[] accountDevice) {
        this.accountDevice = accountDevice;
        this.byteLength = accountDevice.length;
    }


    protected void setSuiteString(String suiteString) {
        this.suiteString = suiteString;
    }


    protected String getSuiteString() {
        return this.suiteString;
    }


    public String getServiceName() {
        return this.serviceName;
    }


    public String getServiceGID() {
        return this.serviceGID;
    }


    public String getAccountSerialNumber() {
        return this.accountSN;
    }


    protected byte[] getAccountTokenDevice() {
        return this.accountDevice;
    }


    public String getUID() {
        return this.uID;
    }


    protected void setUID(String uID) {
        this.uID = uID;
    }


    /**
     * Recomputes the flag from the suite string on each call. An empty or missing suite returns
     * false and leaves the stored flag unchanged. An OTP type of HOTP gives true, and a
     * ConfigException leaves the flag false.
     */
    public boolean isEventBased() {
        if ((this.suiteString == null) || (this.suiteString.length() == 0)) {
            return false;
        }
        this.isEventBased = false;
        try {
            this.isEventBased = TokenUriParser.getOtpType(this.suiteString).equals("HOTP");
        } catch (ConfigException ex) {
            ex.printStackTrace();
        }
        return this.isEventBased;
    }


    /**
     * Orders accounts by creation time, oldest first, and equal timestamps compare as 0.
     */
    public int compareTo(EzAccount another) {
        if (this.timeCreated == another.timeCreated) {
            return 0;
        }
        return this.timeCreated > another.timeCreated ? 1 : -1;
    }


    public long getTimeCreated() {
        return this.timeCreated;
    }


    public void setGatewayURL(String gatewayURL) {
        this.gatewayURL = gatewayURL;
    }


    public String getGatewayURL() {
        return this.gatewayURL;
    }


    protected void setIsOfflineToken(boolean isOfflineToken) {
        this.isOfflineToken = isOfflineToken;
    }


    public boolean isOfflineToken() {
        return this.isOfflineToken;
    }


    protected void setIsOATHToken(boolean isOATHToken) {
        this.isOATHToken = isOATHToken;
    }


    public boolean isOATHToken() {
        return this.isOATHToken;
    }


    protected void setAccessControlType(int securityType) {
        this.securityType = securityType;
    }


    public int getAccessControlType() {
        return this.securityType;
    }

    private int[] parseVersionParts() {
        String[] verCode = this.version.split("\\.");
        int[] vernum = new int[verCode.length];
        for (int i = 0; i < verCode.length; i++) {
            vernum[i] = Integer.parseInt(verCode[i]);
        }
        return vernum;
    }


    public void setTokenBioHash(String hash) {
        this.biometricHash = hash;
    }


    public String getTokenBioHash() {
        return this.biometricHash;
    }
}
