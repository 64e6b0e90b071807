// Stand-in for Minecraft 1.21.1: a player on the server, with the host's player actions (use, break, interact).
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.StandInConnection;

public class ServerPlayer extends Player {
    /** Set by the client side of the host to build the client menu and screen; null on a dedicated server. */
    public static MenuOpenListener menuOpenListener;
    /** Set by the client side of the host to show this player's system messages in the client chat; may stay null. */
    public static MessageListener messageListener;

    public final MinecraftServer server;
    /** Host: every system / client message sent to this player, in order. */
    public final List<Component> receivedMessages = new CopyOnWriteArrayList<>();
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        BlockPos spawn = BlockPos.ZERO;
        moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Host: the player's operator level (0 to 4). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    // ---- messages

    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        MessageListener listener = messageListener;
        if (listener != null && StandInConnection.clientPlayer == this) {
            listener.onMessage(message, overlay);
        }
    }

    /** Sent to this player's client like a system message (recorded in receivedMessages). */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    // ---- menus

    /**
     * Creates the server menu (provider.createMenu), makes it containerMenu and writes the opening buffer; when this
     * player is the one with the client, the menu type, id, title and buffer bytes go to menuOpenListener.
     */
    @Override
    public OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (menuProvider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = menuProvider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(buffer);
        byte[] data = new byte[buffer.readableBytes()];
        buffer.getBytes(buffer.readerIndex(), data);
        MenuOpenListener listener = menuOpenListener;
        if (listener != null && StandInConnection.clientPlayer == this) {
            listener.open(menu.getType(), menu.containerId, menuProvider.getDisplayName(), data);
        }
        return OptionalInt.of(menu.containerId);
    }

    // ---- tick

    /** Closes the open menu once it is no longer valid (for example its block is gone). */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            } else {
                containerMenu.broadcastChanges();
            }
        }
    }

    // ---- host player actions

    /**
     * Host: right-clicks the top face of the block at pos with the item in hand. Posts
     * PlayerInteractEvent.RightClickBlock on NeoForge.EVENT_BUS first (cancelled: nothing more happens); then
     * the block's useItemOn and (main hand, when the block passes) useWithoutItem; then the item's useOn (a
     * BlockItem places, a spawn egg spawns).
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        ServerLevel level = serverLevel();
        BlockHitResult hitResult = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos, hitResult));
        if (event.isCanceled()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = getItemInHand(hand);
        BlockState state = level.getBlockState(pos);
        ItemInteractionResult itemResult = state.useItemOn(stack, level, this, hand, hitResult);
        if (itemResult.consumesAction()) {
            return itemResult.result();
        }
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult blockResult = state.useWithoutItem(level, this, hitResult);
            if (blockResult.consumesAction()) {
                return blockResult;
            }
        }
        if (!stack.isEmpty()) {
            return stack.useOn(new UseOnContext(this, hand, hitResult));
        }
        return InteractionResult.PASS;
    }

    /** Host: right-clicks the entity with the item in hand (the entity's mobInteract, then the item's). */
    public InteractionResult interactWithEntity(Entity target, InteractionHand hand) {
        return interactOn(target, hand);
    }

    /**
     * Host: breaks the block at pos. Posts BlockEvent.BreakEvent on NeoForge.EVENT_BUS (cancelled: nothing
     * happens), then playerWillDestroy and removal (the old block's onRemove runs; a jukebox drops its record),
     * then the drops of the block's loot table.
     */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this));
        if (event.isCanceled()) {
            return false;
        }
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, this);
        if (!level.removeBlock(pos, false) || broken == null) {
            return false;
        }
        Block.dropResources(broken, level, pos);
        return true;
    }

    @FunctionalInterface
    public interface MenuOpenListener {
        void open(MenuType<?> menuType, int containerId, Component title, byte[] extraData);
    }

    @FunctionalInterface
    public interface MessageListener {
        void onMessage(Component message, boolean overlay);
    }
}
