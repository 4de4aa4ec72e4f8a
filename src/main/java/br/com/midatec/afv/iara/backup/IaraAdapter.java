/*
 * Declares an empty package-private class with no members.
 */
package br.com.midatec.afv.iara.backup;

class IaraAdapter {
}
