/*
 * Identifier format that supports catalogs and quoting but not schemas. Names are wrapped in
 * double quotes after the quote characters inside them are escaped. The quote strategy is created
 * on the first request with the options current at that moment, then reused.
 */
package AlvaTia;

class QuotedIdentifier extends IdentifierFormat
{
  private QuoteStrategy quoteStrategy;

  public QuotedIdentifier(String id)
  {
    setName(id);
  }

  @Override
  public boolean supportsCatalogs() {
    return true;
  }

  @Override
  public boolean supportsSchemas()
  {
    return false;
  }

  @Override
  public boolean supportsQuoting()
  {
    return true;
  }

  @Override
  public String getQuoteFormat() {
    return "\"%s\"";
  }

  @Override
  public String quote(String id)
  {
    String fmt = getQuoteFormat();
    // The opening and closing quote characters come from the first and last characters of the
    // format string, so a changed format changes both the escaping and the wrapping.
    String s = IdentifierEscaper.escape(id, fmt.charAt(0) + "", fmt.charAt(fmt.length() - 1) + "");

    return String.format(getQuoteFormat(), new Object[] { s });
  }

  @Override
  public QuoteStrategy getQuoteStrategy() {
    if (this.quoteStrategy == null) {
      DefaultQuoteStrategy qs = new DefaultQuoteStrategy();
      qs.setOptions(getOptions());
      this.quoteStrategy = qs;
    }
    return this.quoteStrategy;
  }

  @Override
  public String getIdentifier() {
    return getName();
  }

  @Override
  public IdentifierFormat copy() {
    return new QuotedIdentifier(getName());
  }
}
