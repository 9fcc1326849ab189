/*
 * Holds the long smsId, the same id type that delPrivateMes takes.
 */
package cn.renrodex.api.message.response;

public class AddPrivateResponse {

    public long smsId;

    public long getSmsId() {
        return smsId;
    }

    public void setSmsId(long smsId) {
        this.smsId = smsId;
    }
}
