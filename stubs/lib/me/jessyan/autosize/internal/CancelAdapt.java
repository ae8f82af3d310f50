// Stand-in for AndroidAutoSize's CancelAdapt (not served): marks a screen left out of adaptation.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
