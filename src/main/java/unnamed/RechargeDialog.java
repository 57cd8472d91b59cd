/*
 * A recharge form where the player enters a card number and a password. The constructor picks the
 * maximum length of each field from the card type, then builds two text inputs, a notice label and
 * OK and Back commands, and registers itself as their listener. OK passes both entered texts to
 * game.connectAccount, and Back closes the active page with 0.
 */
package unnamed;

public class RechargeDialog extends Form implements CommandListener
{
    private int cardLength;
    private int pwdLength;
    private int rechargeType;
    TextInput cardInput = null;
    TextInput pwdInput = null;
    MainCanvas game;
    MenuCommand backButton;
    MenuCommand okButton;
    TextLabel tipLabel;

    public RechargeDialog( MainCanvas game, int type )
    {
        super( "" );
        this.game = game;
        // card number and password lengths for each card type
        switch ( type )
        {
            case 1:
                cardLength = 17;
                pwdLength = 18;
                break;
            case 2:
                cardLength = 16;
                pwdLength = 17;
                break;
            case 3:
                cardLength = 10;
                pwdLength = 8;
                break;
            case 4:
                cardLength = 16;
                pwdLength = 21;
                break;
            case 5:
                cardLength = 17;
                pwdLength = 18;
                break;
            case 6:
                cardLength = 16;
                pwdLength = 17;
                break;
            case 10:
                cardLength = 15;
                pwdLength = 19;
                break;
            case 11:
                cardLength = 15;
                pwdLength = 8;
                break;
            case 12:
                cardLength = 16;
                pwdLength = 8;
                break;
            // Types 13 to 18 share a 50-character limit for both fields and are the only ones
            // stored in rechargeType; any type not listed leaves both lengths at 0.
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                rechargeType = type;
                cardLength = 50;
                pwdLength = 50;
                break;
        }
        setCommandListener( this );
        initUi();
    }

    private void initUi()
    {
        super.setTitle( "游戏充值" );
        // Each length serves both as the input's maximum size and as the digit count in its label,
        // so type 3 shows 10 for the card and 8 for the password.
        cardInput = new TextInput( "输入卡号(" + cardLength + "位):", "", cardLength, 2048 );
        pwdInput = new TextInput( "输入密码(" + pwdLength + "位):", "", pwdLength, 2048 );

        this.append(cardInput);
        this.append(pwdInput);

        tipLabel = new TextLabel( "", "请确认卡的面额和充值金额相符，否则充值失败造成的损失由玩家自行承担。客服电话:010-00000000" );

        this.append(tipLabel);

        backButton = new MenuCommand("返回", 1, 1);
        okButton = new MenuCommand("确定", 7, 1);
        super.addCommand(okButton);
        super.addCommand(backButton);
    }

    @Override
    public void onCommand( MenuCommand c, CommandMenu menu )
    {
        if(c == okButton)
        {
            // The texts are sent as entered; nothing here checks them against cardLength or
            // pwdLength.
            game.connectAccount(cardInput.getText(), pwdInput.getText());
        }
        else if(c == backButton)
        {
            game.closeActivePage(0);
        }
    }
    
}
