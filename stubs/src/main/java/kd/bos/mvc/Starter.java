// Stand-in for the host platform's start: loads data files, opens a form and acts on it as a user would.
// Usage: Starter <data file>... <form id> [field=value | query | toolbar item]...
package kd.bos.mvc;

import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.Store;

public class Starter {
    public static void main(String[] args) throws Exception {
        int i = 0;
        while (Files.isRegularFile(Paths.get(args[i]))) {
            Store.load(Paths.get(args[i++]));
        }
        FormView view = FormView.open(args[i++]);
        for (; i < args.length; i++) {
            String a = args[i];
            System.out.println("> " + a);
            int before = view.getChildren().size();
            if (a.contains("=")) {
                String[] kv = a.split("=", 2);
                view.getModel().setValue(kv[0], kv[1].isEmpty() ? null : kv[1]);
            } else if ("query".equals(a)) {
                ((ReportView) view).query();
                view.print();
            } else {
                view.clickItem(a);
            }
            view.getChildren().subList(before, view.getChildren().size()).forEach(FormView::print);
        }
    }
}
