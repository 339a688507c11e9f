/*
 * Shows a dialog with a dimmed full-area background, a centered title and a body line that
 * includes the url, plus two buttons. The "open" button passes the url to `method_670` on the
 * object from `class_156.method_668()`, then calls `method_1507(parent)`. The "cancel" button only
 * calls `method_1507(parent)`.
 */
package com.fenrobex.client.ui;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ConfirmLinkScreen extends class_437 {
    private final class_437 parent;
    private final String url;

    public ConfirmLinkScreen(class_437 parent, String url) {
        super(class_2561.method_43471("fenrobex.confirm_link.title"));
        this.parent = parent;
        this.url = url;
    }

    @Override
    protected void method_25426() {
        int w = this.field_22789;
        // Buttons sit 20 pixels below the vertical middle, under the two text lines drawn at 40
        // and 20 above it.
        int y = this.field_22790 / 2 + 20;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.confirm_link.open"), b -> {
            class_156.method_668().method_670(url);
            this.field_22787.method_1507(parent);
        }).method_46434(w / 2 - 110, y, 100, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.confirm_link.cancel"), b -> {
            this.field_22787.method_1507(parent);
        }).method_46434(w / 2 + 10, y, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43469("fenrobex.confirm_link.body", url), this.field_22789 / 2, this.field_22790 / 2 - 20, 0xCCCCCC);

        // Called after the text so the added buttons are drawn on top.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
