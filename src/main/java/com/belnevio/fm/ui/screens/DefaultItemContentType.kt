package com.belnevio.fm.ui.screens

// The default value for the contentType parameter of items: no item has a content type.
private object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
