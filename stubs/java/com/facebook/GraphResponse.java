/* Stand-in for the Facebook SDK's GraphResponse: handed along with a Graph answer, holds nothing. */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
