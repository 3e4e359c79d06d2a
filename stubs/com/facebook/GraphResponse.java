// Stand-in for the Facebook SDK (not served here): a Graph API response.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {}
}
