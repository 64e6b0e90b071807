// Stand-in for Minecraft 1.21.1: the outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    SUCCESS_NO_ITEM_USED,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_NO_ITEM_USED || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** The client swings (SUCCESS), the server just consumes the action (CONSUME). */
    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
