/*
 * Stand-in for the iubenda consent-management SDK (com.iubenda.iab), which can't be had here: a
 * small working replacement with only the members that FbkIubendaModule, FbkIubendaApis and
 * IubendaConfigHelper call (README: "Stand-ins").
 */
package com.iubenda.iab;

public interface IubendaCMPChangeListener {

    void onConsentChanged();
}
