/*
 * Combines a PageBean and a RectangleBean under "page" and "rectangle"; both are private and null
 * unless set.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class LocationBean(
    @SerializedName("page")
    private var page: PageBean? = null,
    @SerializedName("rectangle")
    private var rectangle: RectangleBean? = null
)
