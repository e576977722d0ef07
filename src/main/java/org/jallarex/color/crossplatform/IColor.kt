package org.jallarex.color.crossplatform

interface IColor {
    
    val red : UByte

    val green : UByte

    val blue : UByte

    val alpha : UByte

    /** 
     * HTML color value. Returns a color string value in #rrggbb format,
     * or #aarrggbb when the color is not fully opaque.
     * 
     * @see #toJavaScriptColor()
     * 
     */
    fun toHTMLColor(): String {
        // toString(16) gives no leading zero, so single digits are padded below.
        var red = red.toString(16)
        var blu = blue.toString(16)
        var gre = green.toString(16)
        var alpha : String
        // The alpha prefix is added only when the color is not fully opaque, which gives #aarrggbb
        // rather than #rrggbb.
        if (this.alpha == 255.toUByte()) {
            alpha = ""
        } else {
            alpha = this.alpha.toString(16)
            if (alpha.length == 1) {
                alpha = "0$alpha"
            }
        }

        if (red.length == 1) {
            red = "0$red"
        }
        if (blu.length == 1) {
            blu = "0$blu"
        }
        if (gre.length == 1) {
            gre = "0$gre"
        }
        return "#$alpha$red$gre$blu"
    }

    fun toJavaScriptColor() : String {
        // Opaque colors reuse the hex form.
        return if (alpha == 255.toUByte()) {
            toHTMLColor()
        } else {
            "rgba($red,$green,$blue,${alpha.toInt()/255.0})"
        }
    }
}
