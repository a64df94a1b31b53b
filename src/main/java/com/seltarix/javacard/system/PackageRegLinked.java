/*
 * Package registry entry holding the package's firewall ID, dependence list, name, static image
 * and transient size, with native helpers for deletion and AID encoding. getIdentity writes one ID
 * byte followed by two shorts, the package object's length and the transient size, and returns the
 * offset after them. getLVAID appends an AID only when the inherited status call wrote something.
 * delete does nothing at this level.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

public class PackageRegLinked extends Register
{

  public static final short GC_PHASE_MASK = 16384;
  PackageRegLinked[] oaDependence;
  byte bID;
  short sTransientSize;
  byte[] baPackage;
  byte[] baName;
  byte[] baStaticImage;

  PackageRegLinked(byte[] baBuffer, short sOffset) {
    super(baBuffer, sOffset);
  }

  public void delete() throws ISOException { }

  public void unDelete()
  {
    GSystem.UnFreeObject(getBuffer());
    GSystem.UnFreeObject(this.oaDependence);
    GSystem.UnFreeObject(this.baStaticImage);
    GSystem.UnFreeObject(this.baName);
  }

  public static native void delete(short sReference, byte[] baBuffer);

  public static native void deleteCPEntry(byte[] baBuffer);

  public short getIdentity(byte[] baBuffer, short sOffset) {
    baBuffer[sOffset] = this.bID;
    sOffset = GSystem.setShort(baBuffer, (short)(sOffset + 1), getObjectLength(this.baPackage));
    sOffset = GSystem.setShort(baBuffer, sOffset, this.sTransientSize);
    return sOffset;
  }

  public byte getFireWallID() {
    return this.bID;
  }

  public void setFireWallId(byte bID)
  {
    this.bID = bID;
  }

  public native short getInstallReference(short sReference);

  public native short N_GetLVAID(byte[] baBuffer, short sOffset, byte bTag);

  public static native short getObjectLength(Object oObject);

  public short getLVAID(byte[] baBuffer, short sOffset, byte bTag) {
    short sStart;
    // An unchanged offset means getStatus wrote nothing, so nothing is appended; otherwise buffer
    // byte 3 is passed as the tag to the native encoder.
    if ((sOffset = super.getStatus(baBuffer, sStart = sOffset, bTag)) != sStart) {
      sOffset = N_GetLVAID(baBuffer, sOffset, baBuffer[3]);
    }
    return sOffset;
  }
}
