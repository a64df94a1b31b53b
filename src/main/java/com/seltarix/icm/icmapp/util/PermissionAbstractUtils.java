/*
 * Each interface callback calls its same-named capitalised abstract method, so a subclass gets the
 * grant or denial result through those two.
 */
package com.seltarix.icm.icmapp.util;

/**
 * PermissionsUtils的回调，子类实现PassPermissons/ForbitPermissons
 */
public abstract class PermissionAbstractUtils implements PermissionsUtils.IPermissionsResult {

    public abstract void PassPermissons();

    public abstract void ForbitPermissons();

    @Override
    public void passPermissons() {
        PassPermissons();
    }

    @Override
    public void forbitPermissons() {
        ForbitPermissons();
    }
}
