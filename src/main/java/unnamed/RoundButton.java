/*
 * Paints a rounded, labelled button whose fill and border colours are chosen from its selected and
 * enabled flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundButton extends Widget
{
    String label = "";
    private int normalFill = 0x313031;
    private int altFill = 0x7d00;
    private int normalBorder = 0x313031;
    private int altBorder = 0x7d00;
    private int focusFill = 0x636163;
    private int focusAltFill = 0x299229;
    private int focusBorder = 0x636163;
    private int focusAltBorder = 0x299229;
    private int innerWidth = 0;
    /**
     * Three pixels of padding above and below the text, matching the y + 3 used when the label is
     * drawn.
     */
    private int buttonHeight = fontHeight + 6;

    /**
     * Unlike the other constructor, this one leaves enabled as it is; the byte argument is not
     * used.
     */
    public RoundButton(String label, int width, int y, byte dummy)
    {
        this.label = label;
        this.width = width;
        layout();
        this.y = y;
    }

    public RoundButton(String label, int width, int y)
    {
        this.label = label;
        this.width = width;
        this.enabled = true;
        layout();
        this.y = y;
    }

    /**
     * Insets the shape 3 px from each side of width, so the label drawn at width / 2 stays centred
     * in it.
     */
    private void layout()
    {
        this.x = 3;
        this.innerWidth = this.width - 6;
    }

    public final void setSelected(boolean value)
    {
        this.selected = value;
    }

    /**
     * Four states map to four colour fields: selected and enabled, selected only, enabled only,
     * and neither. Each border field holds the same value as the matching fill, so the outline
     * blends with the fill.
     */
    public final void paint(Graphics g)
    {
        if (this.selected)
        {
            if (this.enabled)
                g.setColor(this.focusAltFill);
            else
                g.setColor(this.focusFill);
        }
        else if (this.enabled)
            g.setColor(this.altFill);
        else
            g.setColor(this.normalFill);

        g.fillRoundRect(this.x, this.y, this.innerWidth, this.buttonHeight, 7, 7);

        if (this.selected)
        {
            if (this.enabled)
                g.setColor(this.focusAltBorder);
            else
            g.setColor(this.focusBorder);
        }
        else if (this.enabled)
            g.setColor(this.altBorder);
        else
            g.setColor(this.normalBorder);

        g.drawRoundRect(this.x, this.y, this.innerWidth, this.buttonHeight, 7, 7);
        g.setColor(0xffffff);
        g.drawString(this.label, this.width / 2, this.y + 3, Graphics.TOP | Graphics.HCENTER);
    }
}
