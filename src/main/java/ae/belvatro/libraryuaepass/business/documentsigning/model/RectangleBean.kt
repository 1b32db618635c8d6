/*
 * Four Int fields "x", "y", "height" and "width" that default to 0, so a missing key becomes 0
 * after Gson reads it, never null.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class RectangleBean(
    @SerializedName("x")
    private var x: Int = 0,
    @SerializedName("y")
    private var y: Int = 0,
    @SerializedName("height")
    private var height: Int = 0,
    @SerializedName("width")
    private var width: Int = 0
)
