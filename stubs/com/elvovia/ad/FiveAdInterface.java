/*
 * Plain stand-in for the Five ad SDK (not rebuilt: an ad service): an ad.
 */
package com.elvovia.ad;

public interface FiveAdInterface {
}
