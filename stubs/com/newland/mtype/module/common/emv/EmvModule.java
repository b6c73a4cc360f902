/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

public interface EmvModule {

    void setOnlinePinConfig(OnlinePinConfig config);

    void setPBOCEncryConfig(PBOCEncryConfig config);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    boolean addAID(AIDConfig config);

    boolean addCAPublicKey(byte[] rid, CAPublicKey key);
}
