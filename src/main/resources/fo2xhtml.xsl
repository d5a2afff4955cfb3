<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns="http://www.w3.org/1999/xhtml" exclude-result-prefixes="fo">
<xsl:output omit-xml-declaration="yes" doctype-system="about:legacy-compat"/>
<xsl:template match="/"><html><head><title>Document</title></head><body><xsl:apply-templates select="//fo:static-content[@flow-name='xsl-region-before']|//fo:flow"/><xsl:apply-templates select="//fo:static-content[@flow-name='xsl-region-after']"/></body></html></xsl:template>
<xsl:template match="fo:static-content|fo:flow"><div><xsl:apply-templates/></div></xsl:template>
<xsl:template match="fo:block"><p><xsl:apply-templates/></p></xsl:template>
<xsl:template match="fo:block[@font-weight]"><p><b><xsl:apply-templates/></b></p></xsl:template>
<xsl:template match="fo:block[@font-size]" priority="1"><h1><xsl:apply-templates/></h1></xsl:template>
<xsl:template match="fo:block[not(node())]" priority="2"/>
<xsl:template match="fo:block[@break-before]" priority="3"><hr style="page-break-before:always"/></xsl:template>
<xsl:template match="fo:table"><table style="border-collapse:collapse;width:100%"><xsl:apply-templates/></table></xsl:template>
<xsl:template match="fo:table-row"><tr><xsl:apply-templates/></tr></xsl:template>
<xsl:template match="fo:table-cell"><td style="border:{@border};padding:{@padding}"><xsl:apply-templates/></td></xsl:template>
<xsl:template match="fo:external-graphic"><img src="{@src}" alt=""/></xsl:template>
</xsl:stylesheet>
