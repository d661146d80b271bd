/*
 * Declares no fields, so binding JSON to this type keeps none of its content.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

public class Preferences {
}
