/*
 * Holder of an empty nested item type with no fields or behaviour.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment.dummy;

public class DummyContent {

    public static class DummyItem {
    }
}
