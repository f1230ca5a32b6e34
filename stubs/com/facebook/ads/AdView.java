// Stand-in for the Facebook ad SDK's AdView: only used as a field type; does nothing.
package com.facebook.ads;

public class AdView {
}
