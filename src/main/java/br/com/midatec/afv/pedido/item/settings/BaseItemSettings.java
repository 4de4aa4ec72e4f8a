/*
 * Empty abstract class that declares no members.
 */
package br.com.midatec.afv.pedido.item.settings;

public abstract class BaseItemSettings {
}
