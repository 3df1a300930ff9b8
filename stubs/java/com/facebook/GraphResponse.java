// Stand-in for the Facebook SDK's GraphResponse: the app reads a Graph answer from the
// JSONObject handed beside it, so this carries nothing more.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
