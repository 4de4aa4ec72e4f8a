/*
 * Guava predicate that rejects null names and any name containing "usb" in any letter case; apply
 * never reads the stored ApplicationPath.
 */
package br.com.midatec.afv.app;

import com.google.common.base.Predicate;

class FiltroNomeSemUsb implements Predicate<String> {
    final ApplicationPath applicationPath;

    FiltroNomeSemUsb(ApplicationPath applicationPath) {
        this.applicationPath = applicationPath;
    }

    @Override // com.google.common.base.Predicate
    public boolean apply(String name) {
        return (name == null || name.toLowerCase().contains("usb")) ? false : true;
    }
}
