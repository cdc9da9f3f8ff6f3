<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the removed kotlin-android-extensions "synthetic" view properties:
     for layout res/layout/NAME.xml writes package kotlinx.android.synthetic.main.NAME with one
     extension property per android:id="@+id/x" on Activity, androidx Fragment and Dialog. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:android="http://schemas.android.com/apk/res/android">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="layoutFile"/>
  <xsl:param name="rPackage"/>
  <xsl:key name="byId" match="*[starts-with(@android:id, '@+id/')]" use="substring-after(@android:id, '@+id/')"/>

  <xsl:template match="/">
    <xsl:text>@file:Suppress("unused", "UNCHECKED_CAST")&#10;package kotlinx.android.synthetic.main.</xsl:text>
    <xsl:value-of select="substring-before($layoutFile, '.xml')"/>
    <xsl:text>&#10;&#10;import </xsl:text><xsl:value-of select="$rPackage"/><xsl:text>.R&#10;&#10;</xsl:text>
    <xsl:for-each select="//*[starts-with(@android:id, '@+id/')][generate-id() = generate-id(key('byId', substring-after(@android:id, '@+id/'))[1])]">
      <xsl:variable name="id" select="substring-after(@android:id, '@+id/')"/>
      <xsl:variable name="type">
        <xsl:choose>
          <xsl:when test="local-name() = 'view' and @class"><xsl:value-of select="@class"/></xsl:when>
          <xsl:when test="contains(local-name(), '.')"><xsl:value-of select="local-name()"/></xsl:when>
          <xsl:when test="local-name() = 'include' or local-name() = 'fragment' or local-name() = 'merge'">android.view.View</xsl:when>
          <xsl:when test="local-name() = 'View' or local-name() = 'ViewStub' or local-name() = 'SurfaceView' or local-name() = 'TextureView'">android.view.<xsl:value-of select="local-name()"/></xsl:when>
          <xsl:when test="local-name() = 'WebView'">android.webkit.WebView</xsl:when>
          <xsl:otherwise>android.widget.<xsl:value-of select="local-name()"/></xsl:otherwise>
        </xsl:choose>
      </xsl:variable>
      <xsl:value-of select="concat('val android.app.Activity.', $id, ': ', $type, '&#10;    get() = findViewById(R.id.', $id, ')&#10;')"/>
      <xsl:value-of select="concat('val androidx.fragment.app.Fragment.', $id, ': ', $type, '&#10;    get() = requireView().findViewById(R.id.', $id, ')&#10;')"/>
      <xsl:value-of select="concat('val android.app.Dialog.', $id, ': ', $type, '&#10;    get() = findViewById(R.id.', $id, ')&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
