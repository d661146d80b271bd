package es.sytenex.playradio.ApiObject.Api;

/**
 * One entry of a preview request body. No caller fills it yet, so it has no fields.
 */
public class SparkGetPreviewsBodyItem {

}
