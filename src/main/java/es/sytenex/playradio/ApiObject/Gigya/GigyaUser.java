/*
 * Keeps a user's UID, UID signature and signature timestamp in memory, with no JSON mapping. The
 * setters take raw text, but each string getter returns it Base64 encoded on one line (NO_WRAP),
 * so callers always receive encoded text. The timestamp is passed through unchanged.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import android.util.Base64;

public class GigyaUser
{

    private String mUID;
    private String mUIDSignature;
    private long mUIDSignatureTimestamp;

    public String getUID()
    {
        if (mUID != null)
        {
            // getBytes uses the platform default charset; for example, "abc" becomes "YWJj". A
            // null UID yields null rather than an encoded empty string.
            return Base64.encodeToString(mUID.getBytes(), Base64.NO_WRAP);
        } else
        {
            return null;
        }
    }

    public void setUID(String pUID)
    {
        this.mUID = pUID;
    }

    public String getUIDSignature()
    {
        if (mUIDSignature != null)
        {
            return Base64.encodeToString(mUIDSignature.getBytes(), Base64.NO_WRAP);
        } else
        {
            return null;
        }
    }

    public void setUIDSignature(String pUIDSignature)
    {
        this.mUIDSignature = pUIDSignature;
    }

    public long getUIDSignatureTimestamp()
    {
        return mUIDSignatureTimestamp;
    }

    public void setUIDSignatureTimestamp(long pUIDSignatureTimestamp)
    {
        this.mUIDSignatureTimestamp = pUIDSignatureTimestamp;
    }
}
