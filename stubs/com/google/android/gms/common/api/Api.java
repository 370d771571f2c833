// Stand-in for Google Play Games, a sign-in service that no registry here serves: only the
// members that the app calls.
package com.google.android.gms.common.api;

public final class Api {
}
