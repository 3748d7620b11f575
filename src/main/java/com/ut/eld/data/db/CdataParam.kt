package com.ut.eld.data.db

import io.realm.RealmObject
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * A signature image as the server takes it: `<sign mimetype="image/png"><![CDATA[base64]]></sign>`.
 * Kept in Realm inside a [SignMultipleItem] until the server has it.
 */
@Root(name = "sign", strict = false)
open class CdataParam : RealmObject() {

    /** The image, base64. */
    @field:Text(data = true, required = false)
    var sign: String = ""

    @field:Attribute(name = "mimetype", required = false)
    var mimeType: String = ""

    override fun toString(): String = "CdataParam(mimeType=$mimeType, sign=${sign.length} chars)"
}
