/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.midatec.afv.iara.backup;

public class IaraHelp {
}
