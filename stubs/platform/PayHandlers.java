/*
 * Stand-in for the platform's voucher billing, part of the platform stand-in PlatformServer:
 * payToApp (pay for an order with vouchers), accountCharge (recharge), accountChargeResponse (the
 * client's report of a pay plugin's result), getChargeCardInfo (the recharge channels) and
 * queryUsertTrans (payment records). It answers UNPAID: no payment and no recharge is taken, each
 * attempt is refused with a message and kept as a record for the payment history. Only tests set
 * paid, to reach the paid branch: then a payment with the right pay password and enough vouchers
 * takes them, and a prepaid-card recharge adds its amount (1 yuan = 1 voucher).
 */
package platform;

import static platform.PlatformServer.fail;
import static platform.PlatformServer.obj;
import static platform.PlatformServer.ok;
import static platform.PlatformServer.raw;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformServer.Account;

public class PayHandlers
{
    /**
     * The recharge channels: cardId (1-based index into the client's j7_paycard_* arrays), type (1
     * plain, 2 recommended, 3 hot, 4 hidden), amounts in yuan, one channel code per amount.
     */
    static final String[][] CARDS = {
        { "1", "2", "10,30,50,100", "PC,PC,PC,PC" },
        { "2", "3", "10,30,50", "GC,GC,GC" },
        { "3", "1", "10,50,100", "AP,AP,AP" },
        { "4", "1", "10,50", "MO9,MO9" },
        { "5", "4", "10", "PC" },
    };
    
    /** The amount with the game's order serial (a UUID) glued on. */
    private static final Pattern AMOUNT = Pattern.compile("(\\d+?)([0-9a-f]{8}-[0-9a-f-]{27})?");
    
    /** One payment or recharge attempt. */
    public static class Record
    {
        public int userId;
        public String time;
        public int amount;
        public String result;
    }
    
    public final List<Record> records = new ArrayList<Record>();
    /** Only tests set this: the stand-in then takes payments and recharges. */
    public boolean paid;
    private final PlatformServer server;
    
    PayHandlers(PlatformServer server)
    {
        this.server = server;
    }
    
    static PayHandlers addTo(PlatformServer server)
    {
        PayHandlers p = new PayHandlers(server);
        p.register();
        return p;
    }
    
    private synchronized void record(Account a, int amount, String result)
    {
        Record r = new Record();
        r.userId = a.userId;
        r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        r.amount = amount;
        r.result = result;
        records.add(r);
    }
    
    private void register()
    {
        server.register("payToApp", r -> {
            // The pay password and the session travel glued to userId, as two MD5 hex digests.
            String[] hex = new String[1];
            Account a = server.sessionAccount(r.get("userId"), 64, hex);
            Matcher m = AMOUNT.matcher(r.get("amount"));
            int amount = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            if (a == null)
            {
                return fail("请重新登录");
            }
            String refusal = !paid ? "暂不受理乐券支付，未扣除乐券"
                : !a.payPassword.equals(hex[0].substring(0, 32)) ? "支付密码错误"
                : amount <= 0 || a.balance < amount ? "乐券余额不足" : null;
            if (refusal != null)
            {
                record(a, amount, "购买失败");
                return fail(refusal);
            }
            a.balance -= amount;
            record(a, amount, "购买成功");
            return ok(obj("balance", a.balance));
        });
        server.register("accountCharge", r -> {
            Account a = server.accountById(r.get("userId"));
            if (a == null)
            {
                return fail("请重新登录");
            }
            // orderAmount is in fen; the card number and password travel glued in cardNumber.
            int yuan = Integer.parseInt("0" + r.get("orderAmount").replaceAll("\\D", "")) / 100;
            if (!paid || r.get("cardNumber").length() == 0)
            {
                record(a, yuan, "充值失败");
                return fail("暂不受理充值，未扣费");
            }
            a.balance += yuan;
            record(a, yuan, "充值成功");
            return ok(obj("msg", "充值成功"));
        });
        server.register("accountChargeResponse", r -> ok(obj()));
        server.register("getChargeCardInfo", r -> {
            StringBuilder list = new StringBuilder("[");
            for (String[] c : CARDS)
            {
                list.append(list.length() > 1 ? "," : "").append(obj("cardId", Integer.parseInt(c[0]),
                    "type", Integer.parseInt(c[1]), "moneyType", c[2], "spType", c[3]));
            }
            return ok(obj("list", raw(list + "]")));
        });
        server.register("queryUsertTrans", r -> {
            StringBuilder list = new StringBuilder("[");
            synchronized (this)
            {
                for (int i = records.size() - 1; i >= 0; i--)
                {
                    Record rec = records.get(i);
                    if (String.valueOf(rec.userId).equals(r.get("userId")))
                    {
                        list.append(list.length() > 1 ? "," : "").append(obj("time", rec.time, "amount", rec.amount,
                            "result", rec.result));
                    }
                }
            }
            return ok(obj("list", raw(list + "]")));
        });
    }
}
