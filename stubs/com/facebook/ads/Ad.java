// Stand-in for Facebook Audience Network: an ad, as handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
